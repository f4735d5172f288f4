/*
 * Holds optional user-profile figures as nullable mutable fields on top of BackendUserData:
 * creation, new-user flag, first version, payment and subscription totals, channel and campaign.
 * Any field may stay null, meaning it is not set. toString lists only the fields that are set, and
 * equals and hashCode both cover all eleven fields, with null counted as a value of its own.
 */
package com.eltenix.analytics.internal.backend.repository

class UserProfile(
    var created: Long? = null,
    var isNewUser: Boolean? = null,
    var firstVersion: String? = null,
    var payingCapacity: Long? = null,
    var paymentsCount: Long? = null,
    var paymentsSum: Double? = null,
    var subscriptionPaymentsCount: Long? = null,
    var subscriptionPaymentsSum: Double? = null,
    var subscriptionStatus: Long? = null,
    var channel: Long? = null,
    var campaign: Long? = null
) :
    BackendUserData() {

    /**
     * Adds one tab-indented "name: value" line for each non-null field, in declaration order. For
     * example, created=5 and channel=2 give "\tcreated: 5\n\tchannel: 2\n".
     */
    override fun toString(): String {
        val log = StringBuffer()

        if (created != null) {
            log.append("\tcreated: $created\n")
        }
        if (isNewUser != null) {
            log.append("\tisNewUser: $isNewUser\n")
        }
        if (firstVersion != null) {
            log.append("\tfirstVersion: $firstVersion\n")
        }
        if (payingCapacity != null) {
            log.append("\tpayingCapacity: $payingCapacity\n")
        }
        if (paymentsCount != null) {
            log.append("\tpaymentsCount: $paymentsCount\n")
        }
        if (paymentsSum != null) {
            log.append("\tpaymentsSum: $paymentsSum\n")
        }
        if (subscriptionPaymentsCount != null) {
            log.append("\tsubscriptionPaymentsCount: $subscriptionPaymentsCount\n")
        }
        if (subscriptionPaymentsSum != null) {
            log.append("\tsubscriptionPaymentsSum: $subscriptionPaymentsSum\n")
        }
        if (subscriptionStatus != null) {
            log.append("\tsubscriptionStatus: $subscriptionStatus\n")
        }
        if (channel != null) {
            log.append("\tchannel: $channel\n")
        }
        if (campaign != null) {
            log.append("\tcampaign: $campaign\n")
        }
        // The buffer stays empty only when all eleven fields are null, and then the fixed marker
        // text is returned.
        return if (log.isEmpty()) "Empty failed" else log.toString()
    }

    /**
     * Two profiles are equal only when every field matches, and a null field matches only another
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserProfile) return false

        if (created != other.created) return false
        if (isNewUser != other.isNewUser) return false
        if (firstVersion != other.firstVersion) return false
        if (payingCapacity != other.payingCapacity) return false
        if (paymentsCount != other.paymentsCount) return false
        // Compared as objects so that boxed equals semantics apply to doubles
        if ((paymentsSum as Any?) != other.paymentsSum) return false
        if (subscriptionPaymentsCount != other.subscriptionPaymentsCount) return false
        // The same boxed comparison applies here, so NaN equals NaN while 0.0 and -0.0 differ,
        // which keeps it in step with Double.hashCode.
        if ((subscriptionPaymentsSum as Any?) != other.subscriptionPaymentsSum) return false
        if (subscriptionStatus != other.subscriptionStatus) return false
        if (channel != other.channel) return false
        if (campaign != other.campaign) return false

        return true
    }

    /**
     * Folds the same eleven fields, in the same order as equals, with the usual multiply-by-31
     * step, and each null adds 0. An all-null profile therefore hashes to 0. Because the fields
     * are mutable, changing one after the object is stored in a hash-based collection changes its
     * hash.
     */
    override fun hashCode(): Int {
        var result = created?.hashCode() ?: 0
        result = 31 * result + (isNewUser?.hashCode() ?: 0)
        result = 31 * result + (firstVersion?.hashCode() ?: 0)
        result = 31 * result + (payingCapacity?.hashCode() ?: 0)
        result = 31 * result + (paymentsCount?.hashCode() ?: 0)
        result = 31 * result + (paymentsSum?.hashCode() ?: 0)
        result = 31 * result + (subscriptionPaymentsCount?.hashCode() ?: 0)
        result = 31 * result + (subscriptionPaymentsSum?.hashCode() ?: 0)
        result = 31 * result + (subscriptionStatus?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (campaign?.hashCode() ?: 0)
        return result
    }
}
