/*
 * Carries a coupon group's display texts, its count records and a notice naming the earliest
 * expiry time.
 */
package app.model2

import app.gift2.CountRecord

class CouponInfo {

    var name: String? = null
    var tags: List<String>? = null
    var subtitle: String? = null
    val items = ArrayList<CountRecord>()
    /**
     * Negative values read back as 0, and the getter stores that 0.
     */
    var count: Int = 0
        get() {
            if (field < 0) {
                field = 0
            }
            return field
        }

    var expiryNotice: String = " 最快到期时间 00:00:00。"


    /**
     * Replaces the whole notice, placing pTime as given between the fixed prefix and suffix.
     */
    fun setExpiryTime(pTime:String){
        this.expiryNotice=" 最快到期时间 $pTime。"
    }


}
