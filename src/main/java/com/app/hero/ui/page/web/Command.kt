/*
 * Defines the command identifiers a web page can send, each a fixed URL string that fromUrl turns
 * into a lowercased command value. The router parses an incoming URL into the same kind of value
 * and looks it up by equality. A handler registered for one of these constants therefore runs only
 * when the parsed text matches the constant's string exactly, after trailing slashes are dropped
 * and case is folded.
 */
package com.app.hero.ui.page.web

interface Command {

    /**
     * For constants built here this is the lowercased URL text, and it is what the router's
     * handler lookup compares by value.
     */
    val value: String

    companion object {

        val singers = "http://go_singers".fromUrl()

        val localSong = "http://local_song".fromUrl()

        val qcSong = "http://go_qc_song".fromUrl()

        val hall = "http://go_hall".fromUrl()

        val singerType = "http://go_singer_type".fromUrl()

        val hostSing = "http://hostsing".fromUrl()

        val beenSing = "http://go_been_sing".fromUrl()

        val clientInfo = "http://client_info".fromUrl()

        val clientUserInfo = "http://client_user_info".fromUrl()

        val competition = "http://go_competition".fromUrl()

        val kuroCutKline = "http://kuro_cut_kline".fromUrl()

        val setLiveSystemMsg = "http://set_live_system_msg".fromUrl()

        val buyDiamond = "http://go_buy_diamond".fromUrl()

        val houseShare = "http://go_house_share".fromUrl()

        val userCustomPlist = "http://user_custom_plist".fromUrl()

        val houseRanking = "http://go_house_ranking".fromUrl()

        val houseInfo = "http://go_house_info".fromUrl()

        val houseSet = "http://go_house_set".fromUrl()

        val kuroChartBgimg = "http://kuro_chart_bgimg".fromUrl()

        val houseJubao = "http://go_house_jubao".fromUrl()

        val showWebview = "http://show_webview".fromUrl()

        val family = "http://go_family".fromUrl()

        val exchangeCoin = "http://exchange_coin".fromUrl()

        val playCarAnimation = "http://play_car_animation".fromUrl()

        val weixinPay = "http://go_weixin_pay".fromUrl()

        val login = "http://login".fromUrl()

        val exitLogin = "http://exit_login".fromUrl()

        val ktvAmSwitch = "http://go_ktv_am_switch".fromUrl()

        val open = "http://open".fromUrl()

        val notifyClientComm = "http://notify_client_comm".fromUrl()

        val buyDiamondToPid = "http://buy_diamondtopid".fromUrl()

        val collectRoom = "http://collect_room".fromUrl()

        val ktvStagebg = "http://ktv_stagebg".fromUrl()

        val ktvHostStagebg = "http://ktv_host_stagebg".fromUrl()

        /**
         * The stored text is show_headdress, spelled with two d's, whatever the field name says.
         */
        val showHeadress = "http://show_headdress".fromUrl()

        val openGetGiftPreview = "http://openGetGiftPreview".fromUrl()

        val close = "http://close".fromUrl()

        val loadVideoAdinfo = "http://load_video_adinfo".fromUrl()

        val openVideoAdinfo = "http://open_video_adinfo".fromUrl()

        val modifyKtvCutoverBg = "http://modify_ktv_cutover_bg".fromUrl()

        val modifyKtvFontSize = "http://modify_ktv_font_size".fromUrl()
    }
}
