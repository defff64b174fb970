/*
 * Plain data holder for one prize: type code, counts, numbers and caption.
 */
package app.live.gift2

class PrizeItem {

    var type     = 0        // 奖品类型：1礼物，2积分，3经验，4大奖，5心钻，6金币Boom

    var count    = 0
    var level    = 0
    var numbers  = ""       // 数字，如 +1
    var text     = ""       // 文本

}
