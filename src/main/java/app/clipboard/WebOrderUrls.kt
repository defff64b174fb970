/*
 * Maps named web orders to URL markers and answers two questions: does a given URL contain any
 * known marker, and which marker belongs to a given name. The table is one private mutable map
 * that starts empty. Both public methods fill it on first use by calling initUrls, so callers need
 * no setup step. containsUrl compares against every value by substring, while getUrl looks up one
 * key exactly. Only initUrls writes to the map, and it runs only while the map is empty, so after
 * the first fill the map is only read.
 */
package app.clipboard

object WebOrderUrls {
    /**
     * Keys are case-sensitive order names and values are the URL markers. Several keys share one
     * value, so lookups by value cannot tell which key matched. Being empty is the only signal
     * that the table has not been filled yet.
     */
    private val urls: MutableMap<String, String> = mutableMapOf()

    @JvmStatic
    fun containsUrl(url: String): Boolean {
        // A lazy fill that happens on the first call of either public method. The emptiness check
        // is not synchronized, so two first calls at once may both run initUrls. That only writes
        // the same pairs twice.
        if (urls.isEmpty()) {
            initUrls()
        }
        return urls.values.any { url.contains(it) }
    }

    @JvmStatic
    fun getUrl(key: String): String {
        // Same lazy fill as in containsUrl. This means getUrl can be the first call made on the
        // object.
        if (urls.isEmpty()) {
            initUrls()
        }
        // getValue throws NoSuchElementException for a key that is not in the table instead of
        // returning null. Callers must pass one of the exact key strings written in initUrls.
        return urls.getValue(key)
    }

    @JvmStatic
    private fun initUrls() {
        // Each line below adds or overwrites one pair. A repeated key keeps its last value, and
        // the order of the lines does not change lookups. A new order needs only one more line
        // here to be seen by both containsUrl and getUrl.
        urls["WEB_ORDER_OPEN"] = "http://open"
        urls["WEB_ORDER_CLOSE"] = "http://close"
        urls["WEB_ORDER_ADD_ATTENTION"] = "http://friendships_create"
        urls["WEB_ORDER_CANCEL_ATTENTION"] = "http://friendships_destory"
        urls["WEB_ORDER_ADD_FAVORITE"] = "http://favorites_create"
        urls["WEB_ORDER_CANCEL_FAVORITE"] = "http://favorites_destory"
        urls["WEB_ORDER_JUMP_TO_SHARE_PAGE"] = "http://share"
        urls["WEB_ORDER_JUMP_TO_ATTENTION_LIST"] = "http://go_ships"
        urls["WEB_ORDER_JUMP_TO_FANS_LIST"] = "http://go_fans"
        urls["WEB_ORDER_JUMP_TO_SHARE_LIST"] = "http://go_share"
        urls["WEB_ORDER_JUMP_TO_FAVORITES_LIST"] = "http://go_favorites"
        urls["WEB_ORDER_JUMP_TO_RECORDER_LIST"] = "http://go_sings"
        urls["WEB_ORDER_OPEN_LOGIN_INTERFACE"] = "http://login"
        urls["WEB_ORDER_GET_CLIENT_INFO"] = "http://client_info"
        urls["WEB_ORDER_GET_WEIBO_OAUTH_INFO"] = "http://oauth"
        urls["WEB_ORDER_COMPETITION_VERIFY_CALLBACK"] = "http://competition_verify"
        urls["WEB_ORDER_OPEN_USER_HOME_PAGE"] = "http://go_main"
        urls["WEB_ORDER_SHOW_COMPETITION_MENU"] = "http://show_competition_menu"
        urls["WEB_ORDER_GET_COMPETITION_SONG_DL_INFO"] = "http://competition_song_dl_info"

        urls["WEB_ORDER_SHOW_WEBVIEW_MODEL_ONE"] = "http://show_webview"
        urls["WEB_ORDER_SHOW_BROWSER"] = "http://show_browser"
        urls["WEB_ORDER_SHOW_BROWSER2"] = "http://open_system"

        urls["WEB_ORDER_JUMP_TO_USER_DYNAMIC_PAGE"] = "http://go_diynamic" // 个人动态
        urls["WEB_ORDER_DOWNLOAD_SONG"] = "http://download_song"
        urls["WEB_ORDER_GO_LEAD_SONG"] = "http://go_lead_song"
        urls["WEB_ORDER_GO_REC_SONG"] = "http://go_rec_song"
        urls["WEB_ORDER_GO_BANG"] = "http://go_bang"
        urls["WEB_ORDER_GO_EDIT_USER"] = "http://go_edit_user"
        urls["WEB_ORDER_GO_WEIBO"] = "http://go_weibo"
        urls["WEB_ORDER_BUY_SONG"] = "http://buy_song"
        urls["WEB_ORDER_GET_BUY_SONG"] = "http://get_buy_song"
        urls["WEB_ORDER_CREATE_PLAYER"] = "http://create_player"
        urls["WEB_ORDER_GET_AJAX_CONTENT"] = "http://get_ajax_content"
        urls["WEB_ORDER_SHOW_TALENT_SPACE"] = "http://client_user_info"
        urls["WEB_ORDER_LOCAL_PLAYER"] = "http://client_player"

        urls["WEB_ORDER_GO_COMPETITION"] = "http://go_competition"
        urls["WEB_ORDER_GO_STARSCOUT"] = "http://go_wsxt"
        urls["WEB_ORDER_GO_COLLECT"] = "http://go_wdsc"
        urls["WEB_ORDER_GO_RANK"] = "http://go_type_rank"
        urls["WEB_ORDER_GO_CHROUS"] = "http://go_hall"

        urls["WEB_ORDER_GO_CHANNEL"] = "http://go_channel"
        urls["WEB_ORDER_GO_SONG_TICKET"] = "http://go_dgj"
        urls["WEB_ORDER_GO_LIVEROOM"] = "http://go_room"
        urls["WEB_ORDER_GO_LIVEROOM_LIST"] = "http://go_room_list"
        urls["WEB_ORDER_GO_LIVEROOM_USERINFO"] = "http://show_room_user"
        urls["WEB_ORDER_GO_DIAMOND_SHOP"] = "http://go_buy_diamond"
        urls["WEB_ORDER_GO_COIN_SHOP"] = "http://go_buy_coin"
        urls["WEB_ORDER_GO_DIAMOND_WALL"] = "http://go_diamond_jfq"
        urls["WEB_ORDER_GO_COIN_WALL"] = "http://go_coin_jfq"
        urls["WEB_ORDER_BUY_DIAMOND"] = "http://buy_diamondtopid"
        urls["WEB_ORDER_EXCHANGE_COIN"] = "http://exchange_coin"
        urls["WEB_ORDER_CHECK_APP_INSTALL"] = "http://check_app_install"
        urls["WEB_ORDER_GO_XDG"] = "http://go_xdg"
        urls["WEB_ORDER_SHOW_BUY_REC"] = "http://show_buy_record_btn"
        urls["WEB_ORDER_GO_FAMILY"] = "http://go_family"
        urls["WEB_ORDER_GO_MUSICAlbum"] = "http://get_song_album"
        urls["WEB_ORDER_GET_SIM_TYPE"] = "http://get_sim_type"
        urls["WEB_ORDER_NEW_SONG"] = "http://newsong_shelf"
        urls["WEB_ORDER_LOCAL_SONG"] = "http://local_song"
        urls["WEB_ORDER_FLUTTER_LOCAL_SONG"] = "http://add_pc_song"

        urls["WEB_ORDER_POP_SONG"] = "http://popularity_bang"
        urls["WEB_ORDER_POWR_SONG"] = "http://strength_bang"
        urls["WEB_ORDER_BEEN_SING"] = "http://go_been_sing"
        urls["WEB_ORDER_ADD_SONG"] = "http://go_singers"

        urls["WEB_ORDER_SINGER_LIST"] = "http://go_singer_type"
        urls["WEB_ORDER_KTV_SONG"] = "http://ktv_bang"

        urls["WEB_ORDER_GO_ON_MICRO_REWARD"] = "http://go_lucky_spin";

        urls["WEB_ORDER_DO_COPY"] = "http://copytoclipboard"
        urls["WEB_ORDER_OPEN_WX"] = "http://open_wx"
        urls["WEB_ORDER_EXPORT_HISTORY"] = "http://export_record"
        urls["WEB_ORDER_DOWNLOADED_SONG"] = "http://my_songs"
        urls["WEB_ORDER_MY_RECORD"] = "http://my_recodings"
        urls["SHARE_WEIXIN_WEBURL"] = "http://weixin_share_weburl"
        urls["OPEN_STATUS_DETAIL"] = "http://share_detail"
        urls["LIVE_HOUSE_ZUOJIA"] = "http://go_house_zuojia"
        urls["LIVE_HOUSE_DAOJU"] = "http://go_house_daoju"
        urls["LIVE_HOUSE_RANK"] = "http://go_house_ranking"
        urls["LIVE_HOUSE_INFO"] = "http://go_house_info"
        urls["LIVE_HOUSE_SET"] = "http://go_house_set"
        urls["LIVE_HOUSE_SHARE"] = "http://go_house_share"
        urls["LIVE_HOUSE_REPORT"] = "http://go_house_jubao"
        urls["LIVE_HOUSE_CUT_LINE"] = "http://kuro_cut_kline"
        urls["LIVE_HOUSE_CHAT_BACKGROUND"] = "http://kuro_chart_bgimg"
        urls["LIVE_HOUSE_MSG_SET"] = "http://set_live_system_msg"
        urls["USER_CUSTOM_PLSIT"] = "http://user_custom_plist"
        urls["GOOGLE_PAY_DIAMOND"] = "http://google_diamond"
        urls["Talent_PET_RANGING"] = "http://go_pet_ranking"
        urls["CJ_USERINFO"] = "http://cj_people_info"
        urls["PLAY_CAR_ANI"] = "http://play_car_animation"
        urls["VIDEO_AD"] = "http://go_video_ad"
        urls["WX_PAY_DIAMOND"] = "http://go_weixin_pay"
        urls["QING_CHANG"] = "http://go_qc_song"
        urls["GO_ACTIVE_ACCOUNT"] = "http://go_jh_account"

        urls["LOAD_VIDEO_ADINFO"] = "http://load_video_adinfo"
        urls["OPEN_VIDEO_ADINFO"] = "http://open_video_adinfo"
        urls["OPEN_SHARE_IMAGE"] = "http://open_share_image"
        urls["ORDER_SET_WEBVIEW_BG"] = "http://webview_backcolor"
        // This value is the same as the one stored under WEB_ORDER_GET_COMPETITION_SONG_DL_INFO.
        // getUrl returns the same marker for either key, and containsUrl treats them as one match.
        urls["ORDER_GET_SONG_DOWNLOAD_STATE"] = "http://competition_song_dl_info"
        urls["ORDER_KSONG_CHALLENGE"] = "http://go_chal_rec_song"
        urls["ORDER_CHALLENGE_BACK"] = "http://challenge_goback"
        urls["ORDER_WEEK_TASK"] = "http://go_kg_week_task"
        urls["ORDER_LONGTOUCH_IMG"] = "http://longclickeventimg"
        urls["ORDER_NOTIFICATION_CLIENT"] = "http://notify_client_comm"
        urls["ORDER_SHOW_QRCODE"] = "http://get_qrcode"

        urls["OPEN_SHOW_TAOBAO_SHOP"] = "http://go_taobao"
        urls["OPEN_SHOW_TAOBAO_GOODS"] = "http://go_taobaoitem"
        urls["OPEN_SHOW_TAOBAO_QUAN"] = "http://go_taoquan"
        urls["ORDER_SHOW_ACCOUNTBIND"] = "http://go_accountbing"

        // Not every marker uses the http scheme. This entry and the next two use other schemes or
        // full https hosts, and containsUrl matches them by substring in the same way.
        urls["ALIPAYSAPP_PAY"] = "alipays://platformapi/startApp"
        urls["ALIPAYS_RESULT"] = "https://mclient.alipay.com/h5Continue.htm"
        urls["ALIPAYS_BASE_WEB"] = "https://mclient.alipay.com"
        urls["PAYPLE_RESULT"] = "http://pay.example:8080/PaySdk/api/PayPalLoginNotify"

        urls["OPEN_HOST_MIC"] = "http://HostSing"
        urls["OPEN_INTIMACY"] = "http://App_go_Intimacy"
        urls["OPEN_FASHIONSHOW"] = "http://App_go_FashionShow"

        urls["WEB_ORDER_LOGON"] = "http://exit_login"
        urls["WEB_ORDER_KROOM_ANIM_SETTING"] = "http://go_ktv_am_switch"
        urls["WEB_ORDER_GO_PROXY_REQ"] = "http://go_proxy_req|"
        urls["WEB_ORDER_RELOAD_WEBINFO"] = "http://reload_webinfo"
        // This value is the same as the one stored under OPEN_INTIMACY. Either key gives the same
        // marker from getUrl.
        urls["WEB_ORDER_OPEN_MY_RELATION"] = "http://App_go_Intimacy"
        urls["WEB_OPEN_WEB_URL"] = "http://web"
        urls["WEB_ORDER_GET_DEVICE_INFO"] = "http://get_device_info"
        urls["WEB_ORDER_GO_PLAY_HISTORY"] = "http://go_play_history"
        urls["WEB_ORDER_GO_KTV_FOOTPRINT"] = "http://go_ktv_footprint"
        urls["WEB_ORDER_GO_SEARCH_SONG"] = "http://go_search_song"
    }
}
