/*
 * Maps named server calls to fixed pairs of a ServerUrl constant, kept in hostType, and a route
 * string, kept in path. Every entry is built once, when the enum class is first loaded, and
 * neither field can change afterwards, so any caller reads the same pair every time. Callers
 * choose an entry and read its two fields. The enum itself never joins, encodes or checks them, so
 * whatever builds a request decides how host and path combine. Every path except one starts with a
 * slash. A few end in an open query parameter, and routes on the same host tend to share a prefix
 * style.
 */
package app.net

/**
 * Both properties are read-only vals set by the constructor call in each entry. Each entry's name
 * and ordinal come from its declaration: inserting or reordering entries shifts the ordinal and
 * the order of entries(), and renaming one breaks any valueOf lookup by the old name. Entries
 * compare by identity, so two constants that hold an equal host and path still count as different
 * values.
 */
enum class ApiEndpoint(val hostType : ServerUrl, val path : String) {
    YOUTUBE_FAIL_UPLOAD(ServerUrl.URL_GO_HEROOK, "/ReportYoutubeFail"),
    LIVE_RESP_FROM(ServerUrl.URL_HEAD_HEROOK, "/resp_from"),
    /**
     * Logging entries in this opening group are spread over URL_HEAD_LOG, URL_GO_HEROOK and
     * URL_HEAD_HEROOK. Moving a log call to another server means changing its hostType here. The
     * path can stay as it is.
     */
    KSONG_LOG(ServerUrl.URL_HEAD_LOG, "/servlet/v3/AddLocalSingLog"),
    /**
     * KLIVE_LOG and KLIVE_LOG2 share a host and differ only by the trailing 2 in the route. A
     * caller picks one of them explicitly, and nothing in the enum maps one to the other.
     */
    KLIVE_LOG(ServerUrl.URL_GO_HEROOK, "/servlet/v5/addRoomLogInfo"),
    KLIVE_LOG2(ServerUrl.URL_GO_HEROOK, "/servlet/v5/addRoomLogInfo2"),
    OTHERSHARECHECK(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AllowOtherShare"),
    DOWNLOAD_SONG_COUNT(ServerUrl.URL_HEAD_LOG, "/servlet/v3/DownloadSongTj"),
    SONG_DOWN_OVERTIME(ServerUrl.URL_HEAD_LOG, "/servlet/v3/AddDownloadSongLog"),
    /**
     * Unlike its URL_GO_HEROOK neighbours, which use bare routes, this entry's path carries a
     * /servlet/v5 prefix. The route string has to be copied whole when reusing it elsewhere.
     */
    KURO_RECORD_LOG(ServerUrl.URL_GO_HEROOK, "/servlet/v5/recordClientLog"),
    PUBLIC_MSG_SHOW_OPTION(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetRoomMsgSet"),
    /**
     * This entry and the next hold the identical host and the identical path. Any fee or no-fee
     * difference must therefore travel in the request the caller builds. Code that keys on
     * hostType and path instead of the constant itself would treat the two as one.
     */
    RECOMMEND_APP_FEE(ServerUrl.URL_HEAD_HOADGOMUMU, "/Interface/PitchTracking/GetRecommendApp"),
    RECOMMEND_APP_NO_FEE(ServerUrl.URL_HEAD_HOADGOMUMU, "/Interface/PitchTracking/GetRecommendApp"),

    /**
     * A change to this path or host reaches every call site that names the constant, because they
     * all read the same single string.
     */
    UPDATE_REMOVE_AD_SERVER(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetClientBtnVisible"),

    /**
     * The path ends at a file name with an .apk extension instead of an /api or /servlet route. A
     * request built from it targets that file directly.
     */
    APP_DOWNLOAD_LINK(ServerUrl.URL_HEAD_HEROOK, "/tmp/KuroOK.apk"),
    JOIN_K_GAME(ServerUrl.URL_HEAD_HEROOK, "/api/v3/AddCompetition"),
    /**
     * URL_HEAD_UP2 is named by exactly three entries: this one, MAKE_ALBUM and UPDATE_ALBUM.
     * Changing that ServerUrl constant moves all three at once and no other entry.
     */
    UPLOAD_SONG(ServerUrl.URL_HEAD_UP2, "/api/v4/UploadV12"),
    SHARE_TALENT_SPACE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddShare5"),
    SHARE_ROOM(ServerUrl.URL_HEAD_HEROOK, "/api/v4/ShareRoomToBlog"),
    /**
     * This entry and the two after it on URL_HEAD_OKEHERO point at .jsp or .html pages, not api
     * routes. The full file name is part of the path string.
     */
    USER_AGREEMENT(ServerUrl.URL_HEAD_OKEHERO, "/agreement.jsp"),

    LOCAL_SONG_AGREENMENT(ServerUrl.URL_HEAD_OKEHERO, "/kuro/android/song_agreement.html"),
    HELP(ServerUrl.URL_HEAD_OKEHERO, "/view/help/android_help.html"),

    GET_SIGN_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetPushTimeListServlet"),
    SAVE_SIGN_TIP(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SaveSignPushSetList"),

    //TalentSpace
    GET_USER_ATTENTION_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetUserAttentionList3"),
    /**
     * The version segment (/v3, /v4 and so on) and any trailing digit such as the 3 here are parts
     * of the literal route. Pointing an entry at a newer route means editing this one string, and
     * every caller of the constant follows at once.
     */
    GET_FANS_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetAttentionList3"),
    GET_MY_SONGS_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetMyRecordList"),
    GET_MY_FAVORITE_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetUserFavoriteList"),
    /**
     * The search and list entries in this group mix /servlet/v3 and /api/v3 prefixes on the same
     * host. Copy the prefix exactly when adding a sibling route.
     */
    SEARCH_CLOUD_SONG_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SearchUserBackUpList"),
    SEARCH_MY_FAVORITE_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SearchUserFavorite"),

    /**
     * ADD_ATTENTION and CANCEL_ATTENTION carry different trailing digits, 3 and 2. The add and
     * cancel routes are versioned separately, not as a matched pair.
     */
    ADD_ATTENTION(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddAttention3"),
    CANCEL_ATTENTION(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelAttention2"),
    DEL_ATTENT_OR_FANS(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DelAttentionOrFans"),//delete attention/fans

    ADD_FAVORITE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddFavorite2"),
    /**
     * DEL_FAVORITE further down is a separate entry with route /api/v3/DelFavorite. The two
     * constants are unrelated strings, and callers choose between them by name.
     */
    DEL_FAVORITE2(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelFavorite2"),
    USER_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetUserInfoForJsonEncryption"),

    TALENT_ACCOUNT_BIND_WEIBO(ServerUrl.URL_HEAD_HEROOK, "/api/v3/BindWeibo"),


    /**
     * Several login and registration routes in this region end in the same suffix, so their path
     * strings differ only before it. Check the whole string when matching one.
     */
    TALENT_PHONE_REGISTER_USER(ServerUrl.URL_HEAD_HEROOK, "/api/v3/RegisterUserEncryption"),
    TALENT_IMPORT_SINGS(ServerUrl.URL_HEAD_HEROOK, "/api/v3/ImportSings"),
    TALENT_UPDATE_USER_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UpdateUserInfo3"),
    UPDATE_USER_INFO_BY_TYPE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UpdateUserInfo4"),
    PREFECT_USER_INFO(ServerUrl.URL_HEAD_HEROOK , "/api/v4/PerfectUserInfo"),


    //Talent:login in
    TALENT_LOGIN_IN(ServerUrl.URL_HEAD_HEROOK, "/api/v3/PrefectureLoginEncryption"),
    /**
     * FIND_PASSWARD and the entries near it keep spellings that do not always match their routes.
     * Only the path string reaches the server; the constant name never does.
     */
    FIND_PASSWARD(ServerUrl.URL_HEAD_HEROOK, "/api/v3/FindPassword"),
    GET_EMAIL_VERIFYCODE(ServerUrl.URL_HEAD_HEROOK, "/api/v3/SendEmailCode"),
    COMFIRM_USER_PROTOCOL(ServerUrl.URL_HEAD_HEROOK, "/api/v3/UpdateUserAgreement"),

    REGISTER_DEFAULT_USER(ServerUrl.URL_HEAD_HEROOK, "/api/v4/RegisterUserForFirstEncryption"),
    ACTIVATE_USER(ServerUrl.URL_HEAD_HEROOK,"/api/v4/ActivateUserEncryption"),
    QQ_FB_LOGIN(ServerUrl.URL_HEAD_HEROOK, "/api/v4/LoginForBindIdEncryption"),


    /**
     * These two use URL_GO_HEROOK with a bare route name and no /api or /servlet prefix, the shape
     * most entries on that host follow.
     */
    USER_CHECK_IS_REGISTER(ServerUrl.URL_GO_HEROOK, "/GetBindStatus"),
    POST_K_CODE(ServerUrl.URL_GO_HEROOK, "/CheckKCodeInfo"),

    /**
     * These two paths sit directly under /servlet with no version segment, unlike most /servlet/v3
     * routes around them.
     */
    APP_MERGE(ServerUrl.URL_HEAD_HEROOK, "/servlet/AppMergeQQ"),
    GET_MERGE_REC(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetMergeQQReq"),

    SAVEUSEREARSBACK(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SaveUserEarsBack"),
    GETUSEREARSBACK(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetUserEarsBack"),

    GET_WECHAT_USERINFO(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetWechatUserInfo"),
    /**
     * GET_VIP_STATUS sits among /servlet/v3 entries but uses an /api/v4 route. The prefix is
     * chosen per entry, not per group.
     */
    GET_VIP_STATUS(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetVipStatus"),

    //push
    SET_PUSH(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SetPush"),
    /**
     * GET_USER_PUSH_SET reads the settings that SET_PUSH writes. Both use the same host and
     * prefix, so moving one to another server usually means moving both.
     */
    GET_USER_PUSH_SET(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetUserPushSet"),

    //chat room
    SEND_MSG(ServerUrl.URL_HEAD_CHAT2, "/servlet/v3/AddChartMessage3"),
    /**
     * This path begins with :5000 instead of a slash. It only forms a valid URL when placed
     * straight after a host that has no port and no trailing slash. The send route above uses
     * URL_HEAD_CHAT2 while this read route uses URL_HEAD_CHAT, so sending and fetching messages
     * resolve against different ServerUrl constants.
     */
    GET_MSG(ServerUrl.URL_HEAD_CHAT, ":5000/api/v4/GetChartMessageList"),
    /**
     * GET_CHATMSG reaches chat history through URL_GO_HEROOK, not either chat host. Chat-related
     * data is spread over three ServerUrl values.
     */
    GET_CHATMSG(ServerUrl.URL_GO_HEROOK, "/GetChatMessageByUserId"),
    ADD_SHIELD_NOTE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddShieldNote"),
    DEL_SHIELD_NOTE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelShieldNote"),
    ADD_SUPER_CHART(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddSuperChart"),
    GET_USER_RELATION(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetUserRelation2"),

    CREATE_GROUP_CHAT(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/CreateChartGroup"),
    GET_CHAT_BG_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetChatBgList"),
    /**
     * The path ends in an open query parameter, platform=. A caller must append the value and
     * nothing else; adding another question mark would make the extra text part of that value.
     */
    LIVE_ROOM(ServerUrl.URL_HEAD_OKEHERO, "/room/room!getAllRoom.action?platform="),
    GET_ROOM_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetRoomInfoEncryption"),
    GET_ROOM_MEMBER_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetRoomMemberInfo"),
    UPDATE_ROOM_INFO(ServerUrl.URL_HEAD_HEROOK,"/api/v4/UpdateRoomInfo"),
    REPORT_ROOM(ServerUrl.URL_HEAD_HEROOK, "/api/v4/ReportRoom"),
    ENTER_ROOM(ServerUrl.URL_HEAD_HEROOK,"/api/v4/EnterRoom"),

    /**
     * Lyrics come from URL_HEAD_CT, the same host as most song catalogue and search entries
     * further down, not from the room host used around it.
     */
    GET_SONG_LRC(ServerUrl.URL_HEAD_CT, "/api/v4/GetSongLrc"),
    GET_USER_LEVEL_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetUserLevelInfo"),


    /**
     * The server matches this path literally, so its spelling must stay as the server expects even
     * where it differs from the constant's name.
     */
    SAVE_ROOM_ENTER_HISTORY(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SaveRoomEnterHitory"),
    GET_USER_ROOM_ENTER_HISTORY(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetUserRoomEnterHistory"),
    DEL_ROOM_ENTER_HISTORY(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DelRoomEnterHistory"),
    /**
     * UPDATE_LIVER_LINK moves to an /api/v5 route while its neighbours use /servlet/v3. Each entry
     * carries its own version.
     */
    UPDATE_LIVER_LINK(ServerUrl.URL_HEAD_HEROOK, "/api/v5/UpdateRoomLink"),

    /**
     * ACTOR_LIST and AUCTION use bare /servlet routes with no version segment.
     */
    ACTOR_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/MyAuction"),
    AUCTION(ServerUrl.URL_HEAD_HEROOK, "/servlet/Auction"),


    //car museum
    GET_CAR_MARKET_LIST(ServerUrl.URL_HEAD_OKEHERO, "/main/car!getCarList.action"),
    SET_CAR_USING(ServerUrl.URL_HEAD_OKEHERO, "/main/car!setCarUsing.action"),
    BUY_CAR(ServerUrl.URL_HEAD_OKEHERO, "/main/car!buyCar.action"),
    /**
     * MY_CAR_INFO and the store pages at CAR_MARKET and CAR_INFO are static pages on
     * URL_HEAD_OKEHERO. The car actions on URL_HEAD_HEROOK below are separate routes on another
     * host.
     */
    MY_CAR_INFO(ServerUrl.URL_HEAD_OKEHERO, "/view/car/carinfo/index.html"),

    //collection room
    SET_COLLECTION_ROOM(ServerUrl.URL_HEAD_HEROOK, "/servlet/FavorRoom"),
    /**
     * The favourite-room group mixes unversioned /servlet routes with /servlet/v3 routes. Removal
     * and search use v3, while add and list do not.
     */
    CANCLE_COLLECT_KROOMS(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DelFavoriteRoom"),
    GET_COLECTION_ROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetFavorRoom"),
    GET_SEARCH_KROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SearchFavoriteRoomByWord"),

    //car
    ADD_CAR_DRIVE(ServerUrl.URL_HEAD_HEROOK, "/servlet/AddCarDrive"),
    /**
     * The car-drive actions in this group all sit directly under /servlet on URL_HEAD_HEROOK with
     * no version segment.
     */
    BLACK_CAR_DRIVE(ServerUrl.URL_HEAD_HEROOK, "/servlet/BlackCarDrive"),
    DOWN_FROM_CAR(ServerUrl.URL_HEAD_HEROOK, "/servlet/DownFromCar"),
    GET_CAR_DRIVE(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetCarDrive"),
    USER_CAR_INFO(ServerUrl.URL_HEAD_HEROOK, "/servlet/UserCarInfo"),
    SEARCH_CAR(ServerUrl.URL_HEAD_HEROOK, "/servlet/SearchCar"),

    CAR_MARKET(ServerUrl.URL_HEAD_OKEHERO, "/view/car/carstore/index.html"),
    CAR_INFO(ServerUrl.URL_HEAD_OKEHERO, "/view/car/carinfo/drivetips.html"),

    //Krooms
    GET_SYS_ROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v5/GetSysRoomList"),
    /**
     * The room list routes here share the /api/v5 prefix, while the room actions below use
     * unversioned /servlet routes on the same host.
     */
    GET_FAMILY_ROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v5/GetFamilyRoomList"),
    GET_RECOMM_ROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v5/GetRecommendRoomList"),
    SEARCH_FAMILY_ROOM(ServerUrl.URL_HEAD_HEROOK, "/servlet/SearchFamilyRoom"),
    GET_ROOM_TYPE_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetRoomTypeList"),
    CREATE_ROOM(ServerUrl.URL_HEAD_HEROOK, "/servlet/CreateRoom"),
    GET_UPGRADE_ROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetUpgradeRoomList"),
    UP_GRADE_ROOM(ServerUrl.URL_HEAD_HEROOK, "/servlet/UpgradeRoom"),
    GET_CONTINUE_ROOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetContinueRoomList"),
    CONTINUE_ROOM(ServerUrl.URL_HEAD_HEROOK, "/servlet/ContinueRoom"),

    GET_SONG_ZX_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetLiveSongZx2"),
    /**
     * SING_SONG_PERMIT and SING_SONG_PERMIT_LRC differ in both route name and suffix. A caller
     * needing both must name both constants.
     */
    SING_SONG_PERMIT(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SingSongPermitEncryption"),
    SING_SONG_PERMIT_LRC(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SingSongPermitLrc"),
    UPLOAD_CHAT_FILE(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/UploadChartFile"),
    GET_LIVE_K_ROOM_FRIEND(ServerUrl.URL_HEAD_HEROOK,"/servlet/v3/GetRoomUserInfoList"),
    GET_USER_ENJOY_INFO(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetEnjoyInfo"),
    GET_ROOM_EXTEND_TIME(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetRoomAdExpiredTime"),
    GET_ROOM_REWARD_RESULT(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetRoomRewardUserList"),
    /**
     * The three membership checks are split across hosts: the join check uses URL_HEAD_HEROOK,
     * while the song and user checks use URL_GO_HEROOK with bare routes.
     */
    CHECK_USER_REL_LM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/CheckRequestJoinMicroEncryption"),
    CHECK_USER_REL_SONG(ServerUrl.URL_GO_HEROOK, "/JudgeDeleteSong"),
    CHECK_USER_REL_USER(ServerUrl.URL_GO_HEROOK, "/JudgeKicking"),

    GET_ME_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetMeInfoEncryption"),
    /**
     * The rank data comes from URL_GO_HEROOK, while GET_ME_INFO on the line above uses
     * URL_HEAD_HEROOK. The two are two requests to two hosts.
     */
    GET_ME_RANK_INFO(ServerUrl.URL_GO_HEROOK, "/GetRoomPointsRank"),
    GET_MSG_COUNT(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetMsgCount"),

    //task
    GET_TASK_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetTaskList"),
    /**
     * RECEIVE_TASK_REWARD sits on the same host and /api/v4 prefix as GET_TASK_LIST, so the list
     * and the claim move together only if both entries are edited.
     */
    RECEIVE_TASK_REWARD(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/ReceiveTaskRewardEncryption"),

    /**
     * The currency entries keep their own route names, and the constant names differ from the
     * routes (for example GetBuyCoinList). Search by path when tracing a server call back to its
     * constant.
     */
    GET_BUY_DIAMOND_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetBuyCoinList"),
    GET_DIAMOND(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetUserDiamond"),
    EXCH_GOLD(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/ExchangeCoin2"),
    GET_PAY_SECRET(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetPaySecret"),

    //gift_send_receive
    GET_GIFT_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetGiftList"),
    /**
     * GET_GIFT_LIST_V2 is a separate constant pointing at GetGiftList2. Both gift list routes stay
     * reachable, and each caller picks one by name.
     */
    GET_GIFT_LIST_V2(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetGiftList2"),

    /**
     * GET_HONOR_INFO uses a /servlet/v3 route among /api/v4 gift entries.
     */
    GET_HONOR_INFO(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetZxInfo"),
    GET_USER_GIFT(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetUserGift"),
    GIVE_USER_GIFT(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GiveUserGift3"),

    /**
     * Most entries from here to UPDATE_USER_LEVEL use URL_HEAD_STAR. STAR_SONG_DETAIL,
     * RECEIVE_ALL_MAIL_BOX_REWARD, GET_SHOW_AD_INFO and GET_COIN_BY_AD are on URL_HEAD_HEROOK
     * instead, so a change to either host affects only the entries that name it.
     */
    GET_USER_STAR_RECORD_LIST(ServerUrl.URL_HEAD_STAR, "/api/v4/GetUserStarRecordList"),
    GET_USER_STAR_RECORD_FOOT_MARK_LIST(ServerUrl.URL_HEAD_STAR, "/servlet/v3/GetRecentStarRecordList"),
    ADD_STAR_RECORD(ServerUrl.URL_HEAD_STAR,  "/api/v4/AddStarRecord2"),
    /**
     * START_STAR_SONG and ADD_STAR_RECORD both hold AddStarRecord routes, but with different
     * prefixes and trailing digits. They are two distinct routes.
     */
    START_STAR_SONG(ServerUrl.URL_HEAD_STAR,"/servlet/v3/AddStarRecord3"),

    STAR_SONG_DETAIL(ServerUrl.URL_HEAD_HEROOK,"/servlet/v3/GetStarRecordCommentList"),
    GET_USER_RECORD_LIST(ServerUrl.URL_HEAD_STAR, "/api/v4/GetUserRecordList"),
    /**
     * SEARACH_MY_REC_LIST and GET_USER_RECORD_LIST sit on URL_HEAD_STAR, while the similar record
     * searches further down use URL_HEAD_HEROOK.
     */
    SEARACH_MY_REC_LIST(ServerUrl.URL_HEAD_STAR, "/api/v4/SearchMyRecord"),

    GET_MAILBOX_LIST(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetMailBoxList"),
    RECEIVE_ALL_MAIL_BOX_REWARD(ServerUrl.URL_HEAD_HEROOK,  "/servlet/ReceiveAllMailBoxReward"),
    REC_MAILBOX_REAWORD(ServerUrl.URL_HEAD_STAR,  "/api/v4/ReceiveMailBoxReward"),
    SEND_THANKS_MAIL(ServerUrl.URL_HEAD_STAR,  "/api/v4/SendThanksMail"),  //send thank you
    BUY_STAR_RECORD_PLACE(ServerUrl.URL_HEAD_STAR,  "/api/v4/BuyStarRecordPlace"),


    /**
     * The star record routes from here to BUY_VOTE all share URL_HEAD_STAR and the /api/v4 prefix.
     */
    GET_START_REC_LIST(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetStarRecordList"),
    VOTE_STAR_REC(ServerUrl.URL_HEAD_STAR,  "/api/v4/VoteStarRecord"),
    GET_STAR_USER_BANG(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetStarUserBang"),
    ADD_START_LISTENER(ServerUrl.URL_HEAD_STAR,  "/api/v4/AddStarListen"),
    BUY_VOTE(ServerUrl.URL_HEAD_STAR,  "/api/v4/BuyVote"),

    STAR_BANG(ServerUrl.URL_HEAD_STAR,  "/api/v4/StarBang"),
    GET_USER_SCOUT_REC_LIST(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetMyZanStarList"),
    GET_POSTER_LIST(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetPosterList"),
    BUY_POSTER(ServerUrl.URL_HEAD_STAR,  "/api/v4/BuyPoster"),
    GET_STAR_RECORD_REWARD(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetStarRecordReward"),
    GET_EXCHANGE_COIN_LIST(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetExchangeCoinList"),

    /**
     * BUY_COIN_BY_DIAMOND is on URL_HEAD_STAR, while EXCH_GOLD and CONSUME_DINAMOND_COIN, which
     * also deal in currency, are on URL_HEAD_HEROOK.
     */
    BUY_COIN_BY_DIAMOND(ServerUrl.URL_HEAD_STAR,  "/api/v4/BuyCoinByDiamondEncryption"),
    GET_USER_VOTE(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetUserVote"),
    GET_SHOW_AD_INFO(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetShowAdInfo"),
    RECIVE_ALL_STAR_REWARD(ServerUrl.URL_HEAD_STAR,  "/servlet/v3/ReciveAllStarReward"),
    GET_COIN_BY_AD(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetCoinByAd"),
    /**
     * The level update route is on URL_HEAD_STAR, even though GET_USER_LEVEL_INFO further up reads
     * level data from URL_HEAD_HEROOK.
     */
    UPDATE_USER_LEVEL(ServerUrl.URL_HEAD_STAR,  "/api/v4/UpUserLevelEncryption"),

    /**
     * Both purchase pages end in an open version= parameter. The caller must append the value as
     * the last part of the query.
     */
    WEB_BUY_DIAMOND(ServerUrl.URL_HEAD_OKEHERO, "/view/android_buy_diamond_list_ad.html?version="),
    WEB_BUY_COIN(ServerUrl.URL_HEAD_OKEHERO, "/view/android_buy_coin_list_ad.html?version="),


    /**
     * The room song-fee info comes from URL_HEAD_HEROOK on an /api/v4 route, separate from the
     * purchase entries above.
     */
    LIVE_MUL_SONG_PAY_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetRoomMoreSongFeeInfo"),

    CONSUME_DINAMOND_COIN(ServerUrl.URL_HEAD_HEROOK, "/api/v4/ConsumeDiamondCoin"),

    //honor
    HONOR(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UseEnjoy"),
    /**
     * The two gift helpers under the honor group use bare URL_GO_HEROOK routes, unlike HONOR just
     * above on URL_HEAD_HEROOK.
     */
    GET_FREEGIFTCOUNT(ServerUrl.URL_GO_HEROOK,"/GetFreeGiftCount"),
    AUTO_GIFTS(ServerUrl.URL_GO_HEROOK, "/AutoGifts"),

    GOOGLE_PAY_ADD_DIAMOND(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GooglePay"),
    VIDEO_WATCH_RECORD(ServerUrl.URL_HEAD_HEROOK, "/servlet/WatchAdRecord"),
    /**
     * GET_WEB returns from a /servlet/v3 route. What it returns is decided by the server, not by
     * this entry.
     */
    GET_WEB(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetWebUrl"),

    BANG_MAIN_INFO(ServerUrl.URL_HEAD_STAR,  "/api/v4/GetSquareInfo5"),


    //find friends
    FIND_FRIENDS(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetMemberByNickName2"),
    /**
     * FIND_FRIENDS_DEFAULT_FRIEND stays on /api/v3 while the name search above uses /api/v4.
     */
    FIND_FRIENDS_DEFAULT_FRIEND(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetMemberRandom2"),
    GET_CHANNEL_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetChannelList"),
    GET_SELECT_DETIAL_BY_TYPE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetSelectDetialByType"),
    GET_AREA_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetAreaList"),

    /**
     * This route on URL_HEAD_OKEHERO uses the same exclamation-mark style as the car routes. The
     * text after the mark is part of the literal path.
     */
    GET_PET_RANK_LIST(ServerUrl.URL_HEAD_OKEHERO, "/record/recordPetRank!getSingPetRankList.action"),
    /**
     * These four entries use URL_HEAD_CT with unversioned /servlet routes, unlike BANG_MAIN_INFO
     * above, which serves square data from URL_HEAD_STAR.
     */
    TALENT_SQUARE_ALL_INFO(ServerUrl.URL_HEAD_CT, "/servlet/GetSquareInfo6"),
    GET_SQUARE_MORE_BANG_LIST(ServerUrl.URL_HEAD_CT, "/servlet/GetSquareMoreBangList"),
    GET_SQUARE_BANG_DETAIL_LIST(ServerUrl.URL_HEAD_CT, "/servlet/GetSquareBangDetailList"),
    GET_LOADING_ADVERT(ServerUrl.URL_HEAD_CT, "/servlet/GetLoadingAdvert"),

    /**
     * The home page entries use /servlet/v5 routes on URL_HEAD_HEROOK.
     */
    GET_HOME_KUROSHOW(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetIndexBigShot"),
    GET_HOME_PETBANG(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetPetBang"),


    GET_DOWNLOAD_APP(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetApkAndroid"),
    GET_AD_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetAdvertsingList"),

    /**
     * Playback and record detail entries from here on use URL_HEAD_HEROOK with mixed /api/v3 and
     * /api/v4 prefixes, one per entry.
     */
    GET_PLAER_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetPlayInfo5"),
    UPLOAD_PLAYER_LOG(ServerUrl.URL_HEAD_HEROOK, "/api/v3/UploadPlayLog3"),
    GET_SONG_COMMENTS(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetRecordComment2"),
    ADD_SUPPORT(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/AddZan3"),
    GET_CHORUS_INFO(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetOtherChorus"),


    GET_RECORD_IMG_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetRecordImgList"),
    GET_PET_INFO(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetPetLogic"),




    //barrage
    ADD_BARRAGE(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/AddRecordBarrage"),
    /**
     * Deleting and reporting a barrage share one route, so the caller's request, not the constant,
     * tells them apart.
     */
    DEL_OR_REPORT_BARRAGE(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/DelOrReportRecordBarrage"),
    GET_RECORD_BARRAGE_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetRecordBarrageList"),
    GET_MY_RECORD_BARRAGE_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetBarrageForMyRecord"),
    REPORT_RECORD(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/ReportRecord"),
    /**
     * SHIELD_USRE_BARRAGE and UNSHIELD_USRE_BARRAGE are a pair on the same host and prefix.
     * Editing one route without the other splits the pair.
     */
    SHIELD_USRE_BARRAGE(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/PingbiUserBarrage"),
    UNSHIELD_USRE_BARRAGE(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/RemovePingbiUserForBarrage"),
    GET_SHIELD_USRE_BARRAGE_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetPinbiUserListByRecord"),

    //emoji
    GET_EMOJI_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetEmoticonList"),
    BUY_EMOJI(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/BuyEmojiServlet"),
    GET_EMOJI_DETAIL(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetEmojiDetail"),


    /**
     * URL_HEAD_UP is named only by the two photo upload entries, while reading and deleting photos
     * use URL_HEAD_HEROOK. The same photo passes through two hosts.
     */
    UPLOAD_PHOTO(ServerUrl.URL_HEAD_UP,  "/api/v4/UploadPhoto2"),
    UPLOAD_PHOTO_LIST(ServerUrl.URL_HEAD_UP, "/api/v4/UploadPhoto4"),

    GET_PHOTO(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetMultiUserPhotos"),
    DELETE_PHOTO(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/DeletePhoto2"),

    DELETE_REC_PHOTO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelRecordImg"),

    //wall
    GET_PHOTO_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetPhotoList"),
    GET_PHOTO_DETAIL(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetPhotoDetail"),
    /**
     * The add and remove entries for photo likes use matching route names. Each is still a
     * separate string and must be edited on its own.
     */
    ADD_PHOTO_ZAN(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddPhotoZan"),
    DEL_PHOTO_ZAN(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DelPhotoZan"),
    GET_PHOTO_ZAN_LIST(ServerUrl.URL_HEAD_HEROOK,"/servlet/v3/GetPhotoZanList"),
    GET_PHOTO_COMMENT_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetPhotoCommentList"),
    ADD_PHOTO_COMMENT(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddPhotoComment"),
    DEL_PHOTO_COMMENT(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DelPhotoComment"),
    /**
     * The wall entries all share URL_HEAD_HEROOK and the /servlet/v3 prefix.
     */
    UPDATE_PHOTO_POSITION(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/UpdatePhotoPosition"),



    GET_COUNTRY_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetCountryMobilePrefixList"),
    /**
     * Country search and the country list share host and prefix, and differ only in route name.
     */
    SEARCH_COUNTRY(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SearchCountryMobilePrefixListByWord"),


    BINDING_PHONE_NUMBER(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/BindUserPhone"),
    CANCLE_BINDING(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DelUserBind"),
    MODIFY_PASSWORD(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/UpdatePassword"),
    SEND_VERIFY_CODE(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SendPhoneCode"),
    /**
     * UPDATE_PHONE_NUM sits on URL_GO_HEROOK with a bare route, while the other phone and password
     * entries here use /servlet/v3 on URL_HEAD_HEROOK.
     */
    UPDATE_PHONE_NUM(ServerUrl.URL_GO_HEROOK, "/ReplacePhoneNumBind"),

    /**
     * Unlike the other URL_GO_HEROOK2 entries at the end, this path carries an extra leading
     * segment before the route name. Copy it whole when adding a sibling.
     */
    VERIFY_PHONE_NUMBER_BIND(ServerUrl.URL_GO_HEROOK2, "/HeroOkGo/VerifyPhoneNumberBind"),


    GET_SONG_LIST(ServerUrl.URL_HEAD_CT,  "/api/v3/GetSongList"),
    /**
     * GET_SONG_RECOM_LIST and GET_RECORD_INFO_DETAIL use URL_HEAD_HEROOK, while the other song
     * catalogue entries in this group use URL_HEAD_CT.
     */
    GET_SONG_RECOM_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetSongList2"),
    GET_SONG_TYPE_GROUP(ServerUrl.URL_HEAD_CT, "/api/v3/GetSongTypeGroup"),
    GET_SONG_LIST_BY_SINGER(ServerUrl.URL_HEAD_CT,  "/api/v3/GetSongListBySinger"),
    GET_SONG_INFO_DETAIL(ServerUrl.URL_HEAD_CT, "/api/v3/GetSongInfoDetail"),
    GET_RECORD_INFO_DETAIL(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetRecordFile"),
    GET_SONG_INFO_BY_SONG_TYPE(ServerUrl.URL_HEAD_CT, "/api/v3/GetSongInfoBySongType"),

    //Search
    GET_SEARCH_WORD_LIST(ServerUrl.URL_HEAD_CT, "/api/v3/GetSearchWordList"),
    /**
     * The search entries here all use URL_HEAD_CT, but their prefixes range over /api/v3, /api/v5
     * and /servlet/v6.
     */
    GET_ORG_VOICE_LIST(ServerUrl.URL_HEAD_CT, "/api/v3/GetOrgVoiceList"),
    GET_KSONG_INFO(ServerUrl.URL_HEAD_CT, "/api/v5/GetKaraokeInfo"),
    QUERY_SONG(ServerUrl.URL_HEAD_CT, "/api/v5/SearchSong"),

    QUERY_YOUTUBE_SONG(ServerUrl.URL_HEAD_CT, "/servlet/v6/GetYTSongByWord"),
    QUERY_SYSTEM_SONG(ServerUrl.URL_HEAD_CT, "/api/v5/GetSystemSongByWord"),
    QUERY_NET_SONG(ServerUrl.URL_HEAD_CT, "/api/v5/GetNetSongByWord"),
    QUERY_CHORUS_SONG(ServerUrl.URL_HEAD_CT, "/api/v5/GetChoursSongByWord"),

    /**
     * This is the only entry that names URL_HEAD_IMG. Its path ends in a file name with an .a2
     * extension, not a servlet or api route.
     */
    AUCTION_SONG_LIST(ServerUrl.URL_HEAD_IMG,"/herook/song_list/songlist.a2"),

    GET_KTV_INFO(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetKaraokeInfo3"),
    /**
     * GET_KROOM_INFO uses URL_HEAD_CT, while GET_KTV_INFO above uses URL_HEAD_HEROOK.
     */
    GET_KROOM_INFO(ServerUrl.URL_HEAD_CT, "/servlet/v3/GetKaraokRoomInfo"),
    GET_HOT_SEARCH_LIST(ServerUrl.URL_HEAD_CT, "/servlet/v3/GetHotSerachListByWord"),

    //ksong_information
    GET_KSONG_RANK(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetKgeRankInfo"),


    //week_task
    GET_WEEK_TASK_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetWeekTaskSongList"),
    /**
     * The week-task score upload and reward claim share host and prefix with the week-task list
     * above.
     */
    UPLOAD_WEEK_TASK_SCORE(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/UploadWeekTaskScore"),
    GET_WEEK_TASK_REWARD(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/ReciveWeekTaskReward"),



    HIFIVE_API_STATUS_CODE(ServerUrl.URL_GO_HEROOK, "/handlingHifiveApiStatusCode"),



    //chorus
    CHORUS_HOME_PAGE(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetChoursList"),
    /**
     * The chorus list routes use /api/v3 on URL_HEAD_HEROOK. CHORUS_DETAIL below moves to /api/v4
     * and a route ending in V2.
     */
    FRIEND_CHOURS(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetFriendChoursList"),
    USER_CHOURS(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetChoursListByUserId"),
    FRIEND_PART_CHOURS(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetFriendParticipate"),

    CHORUS_DETAIL(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetChoursDetailV2"),
    GET_CHOURS_USER_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetChoursUserList"),




    //SongRecord
    UPLOAD_REC_DELAY_VALUE(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/UploadDeviceRecordDelay"),
    /**
     * This route reads the delay value that UPLOAD_REC_DELAY_VALUE stores, on the same host and
     * prefix.
     */
    GET_REC_DELAY_VALUE(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetDeviceRecordDelay"),


    //singTaskCompleteReward
    SING_COMPLAT_REWARD(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetSongLottery"),



    //creat album
    GET_ALBUM_LIST_FOR_ZOOM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetUserAlbumList"),
    /**
     * MAKE_ALBUM and UPDATE_ALBUM are on URL_HEAD_UP2, while listing, deleting and sharing albums
     * stay on URL_HEAD_HEROOK.
     */
    GET_ALBUM_LIST_FOR_ADD_ALBUM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetMyAlbumList"),
    MAKE_ALBUM(ServerUrl.URL_HEAD_UP2, "/api/v4/AddAlbum"),
    UPDATE_ALBUM(ServerUrl.URL_HEAD_UP2, "/api/v4/UpdateAlbum"),
    DELETE_ALBUM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DeteltUserAlbum"),
    SHARE_ALBUM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddAlbumShare"),

    ADD_RECORD_TO_ALBUM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddRecordToAlbum"),
    ALBUM_DETAIL(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetAlbumDetail"),



    /**
     * The favourite-album entries share host and prefix and differ only in route name.
     */
    USER_FAVORITE_ALBUM_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetFavoriteAlbumList"),
    SEARCH_FAVORITE_ALBUM_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SearchFavoriteAlbumByWord"),
    COLLECT_ALBUM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddFavoriteAlbum"),
    DELETE_USER_FAVORITE_ALBUM(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DeletFavoriteAlbum"),




    /**
     * This is the only entry that names URL_HEAD_MD.
     */
    MY_HOMPE_PAGE_INFO(ServerUrl.URL_HEAD_MD, "/api/v4/GetMessage9"),
    GET_SHARE_DETAILS(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetShareDetail3"),
    GET_SHARE_COMMENT_REPLY_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetShareCommentList3"),
    USER_COMMENT_REPLY(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetShareCommentDetail3"),
    ADD_SHARE_URL3(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/AddForwarding3"),
    ADD_COMMENT(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/AddComment4"),
    USER_ADD_REPLY(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/AddReply3"),
    /**
     * DEL_FAVORITE is on /api/v3, while DEL_FAVORITE2 earlier is on /api/v4. Both constants
     * remain, and callers pick one.
     */
    DEL_FAVORITE(ServerUrl.URL_HEAD_HEROOK, "/api/v3/DelFavorite"),
    DEL_REC(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/DelRecord2"),
    DEL_SHARE_AND_REPOST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/DelShare2"),
    DEL_FANS(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/DelFans2"),
    DEL_COMMENTS(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/DelShareComment2"),

    /**
     * GET_USESPACE_INFO and USER_INFO earlier point at different user info routes on the same
     * host.
     */
    GET_USESPACE_INFO(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetUserInfo5"),
    SEARCH_CHORUS(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/SearchChorus"),
    SEARCH_FRIEND_CHORUS(ServerUrl.URL_HEAD_HEROOK, "/api/v3/SearchFriendChorusList"),
    SEARCH_MY_LEADER_OR_PART_CHORUS(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/SearchMyChorusRecord"),


    /**
     * The status list route on /api/v4 sits among /api/v3 entries.
     */
    GET_USER_STATUSES(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetShareListByUser"),

    SET_MAIN_SONG(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/SetRecommendRecord"),
    SET_RECOMMAND_CHORUS_REC(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/SetChorusRecord"),

    /**
     * GET_MY_REC_LIST uses GetMyRecordList3, while GET_MY_SONGS_LIST earlier uses GetMyRecordList.
     * They are distinct routes on the same prefix.
     */
    GET_MY_REC_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetMyRecordList3"),
    GET_HONOUR_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetUserHonourList"),

    //chart record
    GET_SONG_BANG(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetSongBang"),


    //set record weight
    SET_REC_WEIGHT(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/SetRecordWeight"),

    //school
    SEARCH_SCHOOL(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/SearchSchool"),


    /**
     * GET_ORG_SHARE_INFO shares the /api/v3 prefix used by most entries in this stretch.
     */
    GET_ORG_SHARE_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetOrgShareInfo"),

    //report
    USER_ADD_COMPLAINTS(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/AddComplaints"),
    /**
     * The repost list route is grouped under report, but it is a plain /api/v3 list route.
     */
    GET_REPOST_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetShareList"),

    //TALENT_SPACE_BLACK_LIST
    ADD_BLACK_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddBlacklist2"),
    /**
     * DEL_BLACK_LIST mirrors ADD_BLACK_LIST on the line above. GET_USER_BLACKLIST below and
     * GET_CURRENT_USER_BLACKLIST further on are separate routes on different hosts.
     */
    DEL_BLACK_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelBlacklist2"),

    //SHIELD
    SHIELD_COMMENT_OR_DEVICE(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddBlackDeviceIdByUserId"),

    /**
     * RANDOM_LISTEN_LIST is an /api/v3 route on URL_HEAD_HEROOK.
     */
    RANDOM_LISTEN_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/GetRandomListenList"),


    GET_USER_BLACKLIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetBlackList"),

    //share_num
    ADD_SHARE_NUM(ServerUrl.URL_HEAD_HEROOK, "/api/v3/AddShareNum"),

    /**
     * UPDATE_DEL_BACK and GET_BACK_LIST share host and prefix. SEARCH_CLOUD_SONG_LIST near the top
     * is a separate /servlet/v3 route.
     */
    UPDATE_DEL_BACK(ServerUrl.URL_HEAD_HEROOK, "/api/v3/UpdateBackup"),

    GET_BACK_LIST(ServerUrl.URL_HEAD_HEROOK , "/api/v3/GetBackUpList"),

    //ad
    GET_ADVERTISING_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetAdvertisingList"),
    /**
     * GET_KROOM_ADVERTISING_LIST uses URL_HEAD_CT, while the general advertising list above uses
     * URL_HEAD_HEROOK.
     */
    GET_KROOM_ADVERTISING_LIST(ServerUrl.URL_HEAD_CT, "/servlet/v3/GetAdvertisingListKroom"),
    //for tao bao open AD
    GETKURO_SONG_AD(ServerUrl.URL_GO_HEROOK, "/GetTaobaoAd"),
    ADDKURO_TAO_AD_LOG(ServerUrl.URL_GO_HEROOK, "/AddTaobaoClickLog"),

    LOGIN_OUT(ServerUrl.URL_HEAD_HEROOK,  "/api/v3/LoginOut"),
    /**
     * The client info upload route ends in a trailing 4 on /api/v4. Both are part of the literal
     * path.
     */
    UPLOAD_CLINET_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddDeviceId4"),

    /**
     * GET_REC_MP3 is an /api/v3 route. Its name and the route name it points at differ, so search
     * by path when tracing it.
     */
    GET_REC_MP3(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetMp3Url"),

    //singing
    GET_LEAD_SONG(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetSongLead"),
    CHECK_SONG_UPLOAD(ServerUrl.URL_HEAD_HEROOK, "/api/v3/ValidateUploadSongs"),
    /**
     * The upload-failure log goes to URL_HEAD_LOG, while the upload check just above goes to
     * URL_HEAD_HEROOK.
     */
    ADD_UPLOAD_SONG_FAIL_LOG2(ServerUrl.URL_HEAD_LOG,  "/api/v4/AddUploaFailLog1"),

    /**
     * URL_HEAD_HOADGOMUMU is named by exactly three entries: this one and the two recommend-app
     * entries near the top. Changing that ServerUrl constant affects only those three.
     */
    SONG_TICKET_STATE(ServerUrl.URL_HEAD_HOADGOMUMU, "/Interface/PitchTracking/v3/GetShoppingInfo"),

    GET_REC_LIST(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetRecordList"),


    SEARCH_USER_RECORD(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/SearchUserRecord"),
    /**
     * The two user record searches differ only in route name. The caller picks the chorus variant
     * by constant.
     */
    SEARCH_USER_CHORUS_RECORD(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/SearchUserChorusRecord"),

    //lead
    GET_LEAD_SONG_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/GetLeadRecordListBySongId"),
    GET_LEAD_SONG_INFO(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/GetLeadDetail"),
    /**
     * ADD_LEAD_SONG_ZAN uses /servlet/v3, while GET_LEAD_SONG_INFO beside it uses /api/v4.
     */
    ADD_LEAD_SONG_ZAN(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/AddLeadSongZan"),

    QUERY_SPACE_REC(ServerUrl.URL_HEAD_HEROOK,  "/api/v4/SearchUserRecord2"),
    /**
     * GET_RECOMMENT_RECORD_LIST uses an unversioned /servlet route, while QUERY_SPACE_REC above
     * uses /api/v4.
     */
    GET_RECOMMENT_RECORD_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetRecommendRecordList"),

    //Music FeedBack
    FEED_BACK_HTTP(ServerUrl.URL_HEAD_OKEHERO,  "/main/feedback/index.html"),

    GET_MY_RECORD_CHORUS(ServerUrl.URL_HEAD_HEROOK,  "/servlet/GetMyRecordOrChorusList"),
    /**
     * The chorus photo setting and the record-or-chorus list share host but differ in prefix
     * version.
     */
    UPDATE_CHORUS_PHOTO_SETTING(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/UpdateRecordChorusImgSet"),

    //SONG_ORDER
    GET_SONG_ORDER_LIST(ServerUrl.URL_HEAD_HEROOK,  "/servlet/GetRecordOrderTypeList"),

    //talent space
    UPLOAD_TALENTSPACE_BG(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v3/UploadUserBackImg"),

    /**
     * This is the only entry that names URL_HEAD_UP3, and its route has no /api or /servlet
     * prefix. The talent space background upload just above stays on URL_HEAD_HEROOK.
     */
    UPLOAD_USER_HEAD_PHONE(ServerUrl.URL_HEAD_UP3,  "/UploadUserHead"),


    /**
     * The on-mic task entries here all use bare URL_GO_HEROOK routes.
     */
    GET_ON_MICRO_TASK(ServerUrl.URL_GO_HEROOK, "/GetSingTaskContent"),


    GET_ON_MICRO_REWARD(ServerUrl.URL_GO_HEROOK, "/ReceiveLiveSingTask"),
    GET_COMPLEMENT_LIST(ServerUrl.URL_GO_HEROOK, "/GetSingTaskProps"),
    USE_COMPLEMENT_CARD(ServerUrl.URL_GO_HEROOK, "/UseSingTaskProps"),

    //ATTENTION_GROUP
    UPDATE_GROUPS(ServerUrl.URL_HEAD_HEROOK, "/api/v3/AddGroups"),
    ADD_GROUP_USER(ServerUrl.URL_HEAD_HEROOK, "/api/v3/AddGroupUser"),
    GET_USER_SPACE_RELATION(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetUserRelation"),
    GET_USER_GROUP(ServerUrl.URL_HEAD_HEROOK, "/api/v3/GetUserGroup"),
    /**
     * The remark-name route uses /servlet/v3 among /api/v3 group entries.
     */
    KURO_ADDATTENTIONREMARKNAME(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddAttentionReamrkName"),


    GET_OPENID_AND_UNIOID(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetQQOpenIdAndUnionId"),





    /**
     * The family entries from here to SUB_FAMILY_POPULARIZE_TIME mostly use /api/v4 on
     * URL_HEAD_HEROOK. A few use /servlet or /servlet/v3, the blacklist trio uses URL_GO_HEROOK,
     * and the task page uses URL_HEAD_OKEHERO.
     */
    CREATE_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/CreateFamily"),
    JOIN_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/JoinFamily"),
    QUIT_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/QuitFamily"),
    KICKOUT_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/KickOutFamily"),
    DISSOLUTE_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DissolutionFamily2"),

    SIGNIN_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SignInFamily"),
    GET_FAMILY_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyInfo"),

    GET_FAMILY_USER_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyUserList"),
    SET_FAMILY_MANAGER(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SetFamilyManager"),
    CANCEL_FAMILY_MANAGER(ServerUrl.URL_HEAD_HEROOK, "/api/v4/CancelFamilyManager"),
    SEARCH_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SerachFamily"),
    GET_FAMILY_MEDAL(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyMedal"),
    UPDATE_FAMILY_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UpdateFamilyInfo"),
    HANDLE_FAMILY_REQUEST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UpdateFamilyRequest"),
    ADD_FAMILY_OIL(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddFamilyOil"),
    GET_HOT_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetHotFamilyList"),
    GET_FAMILY_NOTE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyNoticeList"),
    BUY_OIL(ServerUrl.URL_HEAD_HEROOK, "/api/v4/BuyOil"),
    GET_FAMILY_SHARE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyShareList"),
    ADD_FAMILY_SHARE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddFamilyShare"),
    GET_FAMILY_REC(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetRecordListByUser"),
    SETUP(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SetUp"),
    UPDATE_FAMILY_ITEM_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UpdateFamilyItemInfo"),
    /**
     * Both family comment and reply routes end in a trailing 2 on /servlet/v3, while their list
     * and delete counterparts below use /api/v4.
     */
    ADD_FAMILY_COMMENT_URL2(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddFamilyShareComment2"),
    ADD_FAMILY_REPLY_URL2(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/AddFamilyShareReply2"),

    GET_FAMILY_COMMENT_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyShareCommentList"),
    GET_FAMILY_SHARE_DETAIL(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyShareDetail"),
    DEL_FAMILY_SHARE(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelFamilyShare"),
    DEL_FAMILY_COMMENT(ServerUrl.URL_HEAD_HEROOK, "/api/v4/DelFamilyShareComment"),
    DEL_FAMILY_SHARE_BY_USER(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyShareListByUser"),
    GET_FAMILY_SHARE_COMMENTINFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyUserMsg"),

    GET_FAMILY_COMMENT_DETAIL(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyShareCommentDetail"),
    GET_FAMILY_RECOMMENT_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetRecommendFamilyList"),
    GET_FAMILY_RANK_LIST(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyRankList"),
    SET_DOWN(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SetDown"),

    GET_FAMILY_MEDAL2(ServerUrl.URL_HEAD_HEROOK, "/servlet/GetFamilyMedal2"),
    FAMILY_MSG_SETUP(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/SetFamilyUserMessageStatus"),
    UPDATE_FAMILY_JOIN_STATE(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/UpdateFamilyJoinStatus"),
    DELETE_USER_FAMILY_REQUEST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/DeleteUserFamilyRequest"),

    SHARE_SONG_TO_FAMILY(ServerUrl.URL_HEAD_HEROOK, "/api/v4/AddFamilyForwarding"),

    /**
     * FAMILY_TAK and FREE_GET_REWARD are static pages on URL_HEAD_OKEHERO, not api routes.
     */
    FAMILY_TAK(ServerUrl.URL_HEAD_OKEHERO, "/view/task/family_integral/index.html"),

    /**
     * The three family blacklist entries use bare URL_GO_HEROOK routes, separate from the user
     * blacklist entries elsewhere.
     */
    GET_FAMILY_BACK_LIST(ServerUrl.URL_GO_HEROOK, "/GetFamilyBlackList"),
    DEL_FAMILY_BACK(ServerUrl.URL_GO_HEROOK, "/DelFamilyBlack"),
    ADD_FAMILY_BACK(ServerUrl.URL_GO_HEROOK, "/AddFamilyBlack"),

    FREE_GET_REWARD(ServerUrl.URL_HEAD_OKEHERO, "/view/task/index.html"),
    CHECK_FAMILY_POPULARIZE_STATUS(ServerUrl.URL_HEAD_HEROOK, "/api/v4/GetFamilyPopularizeStatus"),
    SUB_FAMILY_POPULARIZE_TIME(ServerUrl.URL_HEAD_HEROOK, "/api/v4/SubFamilyPopularizeTime"),



    //pay
    PAY_INFO(ServerUrl.URL_HEAD_PAY, "/PaySdk/interface/GetHeroOkFeeInfo"),
    /**
     * The six entries from PAY_INFO to GET_SONG_OF_SONGTICKET are the only ones that name
     * URL_HEAD_PAY. Changing that ServerUrl constant moves the whole payment flow and nothing
     * else.
     */
    PAY(ServerUrl.URL_HEAD_PAY, "/PaySdk/api/Pay"),
    PAY_URL_OF_SONY(ServerUrl.URL_HEAD_PAY, "/PaySdk/api/PayV2"),
    REQUEST_ORDER_NO(ServerUrl.URL_HEAD_PAY, "/PaySdk/api/GetOrderNo"),
    GET_RESULT(ServerUrl.URL_HEAD_PAY, "/PaySdk/api/QueryOrderResultV2"),
    GET_SONG_OF_SONGTICKET(ServerUrl.URL_HEAD_PAY, "/PaySdk/api/BuyHerook"),

    /**
     * These two use URL_GO_HEROOK but keep a /servlet/v5 prefix, unlike the bare routes most
     * entries on that host use.
     */
    UPLOAD_OPTIMISED_DATA(ServerUrl.URL_GO_HEROOK,  "/servlet/v5/UploadRoomServerData"),
    GET_OPTIMISED_DATA(ServerUrl.URL_GO_HEROOK,  "/servlet/v5/GetRoomServerDataList"),

    CHECK_CODE(ServerUrl.URL_HEAD_HEROOK,"/servlet/v5/CheckQrCodeUrl"),
    /**
     * GET_CODE and CHECK_CODE share host and prefix and differ only in route name.
     */
    GET_CODE(ServerUrl.URL_HEAD_HEROOK,"/servlet/v5/GetQrCodeUrl"),

    UPINFO_KGID(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/UpdateKgIdInfo"),
    UPDATA_KGID_PWD(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/UpdateKgIdPass"),
    UPINFO_REPLACE(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/ReplaceKgIds"),
    GETUSER_KGIDINFO(ServerUrl.URL_HEAD_HEROOK,  "/servlet/v5/GetUserKgIdsInfo"),
    /**
     * VALIDATE_LOGIN_DEVICE uses /servlet/v3, while the id entries above it use /servlet/v5.
     */
    VALIDATE_LOGIN_DEVICE(ServerUrl.URL_HEAD_HEROOK,"/servlet/v3/ValidateLoginDeviceEncryption"),
    //facebook
    UPDATE_USER_FBID(ServerUrl.URL_HEAD_HEROOK, "/servlet/v6/UpdateFacebookBindId"),

    EXPORT_RECORD_INFO(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetExportRecordInfo"),
    /**
     * The export info and export action are two routes on /servlet/v5.
     */
    EXPORT_RECORD(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/AddExportRecordInfo"),

    /**
     * The figure entries from here to BUY_FIGURE_CARD_VALIDATE all use bare URL_GO_HEROOK routes.
     */
    GET_FIGURE_LIST(ServerUrl.URL_GO_HEROOK, "/GetFigureList"),
    GET_FIGURE_INFO(ServerUrl.URL_GO_HEROOK, "/GetFigureInfo"),
    GET_FIGURE_BGLIST(ServerUrl.URL_GO_HEROOK, "/GetFigureBgList"),
    GET_DRAW_PAGE_FIGURE(ServerUrl.URL_GO_HEROOK, "/GetDrawFigureInfo"),
    GET_DRAW_RESULT_FIGURE(ServerUrl.URL_GO_HEROOK, "/GetDrawFigureResult"),
    RECYCLE_FIGURE(ServerUrl.URL_GO_HEROOK, "/RecycleFigure"),
    CONVERT_FIGURE(ServerUrl.URL_GO_HEROOK, "/ConvertFigure"),
    DRESS_FIGURE_OR_BG(ServerUrl.URL_GO_HEROOK,  "/DressFigure"),
    UPDATE_FIGURE_SEX(ServerUrl.URL_GO_HEROOK,  "/UpdateFigureSex"),
    GET_DRAW_CARD_LIST(ServerUrl.URL_GO_HEROOK, "/GetDrawCardList"),
    BUY_FIGURE_CARD_VALIDATE(ServerUrl.URL_GO_HEROOK, "/BuyFigureCardValidate"),

    /**
     * GET_DKB_LIST uses a /servlet/v6 route, one of the few entries on v6.
     */
    GET_DKB_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v6/GetRoomBang"),

    /**
     * The six entries prefixed IXRERIA share URL_HEAD_HEROOK and /servlet/v5, and differ only in
     * route name.
     */
    GET_IXRERIA_STATUS(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/ReminderOnTeenModel"),
    SET_IXRERIA_PWD(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/SetTeenModelPassword"),
    CLOSE_IXRERIA(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/ShutDownTeenModel"),
    FIND_BACK_PWD_IXRERIA(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/TeenModelFindPassword"),
    IXRERIA_SONGLIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetTeenModelSongList"),
    IXRERIA_SEARCH_SONGLIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/SearchTeenModelSongList"),

    GET_CURRENT_USER_BLACKLIST(ServerUrl.URL_GO_HEROOK, "/GetBlackListByUserId"),
    /**
     * The blacklist check and fetch here use URL_GO_HEROOK, separate from the /api/v3 blacklist
     * route on URL_HEAD_HEROOK.
     */
    CHECK_CURRENT_USER_IN_BLACKLIST(ServerUrl.URL_GO_HEROOK, "/CheckBlackListByUserId"),
    REPORT_SERVER_LIVE_DEL_USER(ServerUrl.URL_GO_HEROOK, "/KickoutRoomUser"),
    UPLOAD_ON_MICRO_REWARD_STATE(ServerUrl.URL_GO_HEROOK, "/SaveClientUploadLogData"),

    /**
     * This entry's path is a single slash. Unlike every other entry, it names no route.
     */
    KURO_BASE_GO(ServerUrl.URL_GO_HEROOK, "/"),
    ACCEPT_LIVE_AGREEMENT(ServerUrl.URL_GO_HEROOK, "/SaveCommunityRulesStatus"),

    UPLOAD_SPEECHLOG(ServerUrl.URL_GO_HEROOK, "/UploadSingSpeechLog"),
    UPLOAD_TestFile(ServerUrl.URL_GO_HEROOK, "/UploadAudioFilesTest"),
    /**
     * DEL_ACCOUNT and CANCEL_DEL_ACCOUNT point at static .html pages under /static on
     * URL_GO_HEROOK, not at api routes.
     */
    DEL_ACCOUNT(ServerUrl.URL_GO_HEROOK,"/static/html/delete_account/index.html"),
    CANCEL_DEL_ACCOUNT(ServerUrl.URL_GO_HEROOK,"/static/html/delete_account/delete_process.html"),


    /**
     * GETHOTBGLISTURL and GET_LAMP_HOST_MIC_SONGLIST hold the identical host and path. So do
     * GET_KTV_QUIZ_SUBJECTS_LIST and GET_LAMP_START_ROOM_GAME. Editing one of a pair does not
     * change its twin.
     */
    GETHOTBGLISTURL(ServerUrl.URL_GO_HEROOK,"/GetHostMicSongList"),
    GET_KTV_GAME_LIST(ServerUrl.URL_GO_HEROOK,"/GetRoomGameInfo"),
    GET_KTV_GAME_DETAIL(ServerUrl.URL_GO_HEROOK, "/GetRoomGameDetails"),
    GET_KTV_QUIZ_TYPE_LIST(ServerUrl.URL_GO_HEROOK,"/GetExamTypeList"),
    GET_KTV_QUIZ_SUBJECTS_LIST(ServerUrl.URL_GO_HEROOK,"/StartRoomGame"),
    UPLOAD_KTV_QUIZ_ANSWERS(ServerUrl.URL_GO_HEROOK,"/UploadAnswerResults"),
    /**
     * UPLOAD_KTV_QUIZ_ANSWERS2 is a separate route ending in 2. Both answer-upload routes stay
     * reachable.
     */
    UPLOAD_KTV_QUIZ_ANSWERS2(ServerUrl.URL_GO_HEROOK, "/UploadAnswerResults2"),
    GET_KTV_QUIZ_RESULT(ServerUrl.URL_GO_HEROOK,"/GetAnswerResults"),
    GET_KLIVE_EMOJILIST(ServerUrl.URL_GO_HEROOK,"/GetExpressionList"),
    SEND_LUCK_PAOPAO_REWARD(ServerUrl.URL_GO_HEROOK,"/SendLuckPaoPaoReward"),
    /**
     * The timeout report route is its own entry. A caller sends it as a separate request after or
     * instead of SEND_LUCK_PAOPAO_REWARD.
     */
    SEND_LUCK_PAOPAO_REWARD_ERROR_UP(ServerUrl.URL_GO_HEROOK,"/SendLuckPaoPaoRewardToTimeOut"),
    GETUSERRELATIONINFOURL(ServerUrl.URL_GO_HEROOK, "/GetUserRelationInfo"),
    INVITE_RELATION_URL(ServerUrl.URL_GO_HEROOK, "/InviteRelation"),
    GET_NICKNAME_LIST(ServerUrl.URL_GO_HEROOK, "/GetRelationCallList"),
    CHANGE_RELATION_STATE(ServerUrl.URL_GO_HEROOK, "/UpdateRelationCall"),
    RELIEVE_RELATION_URL(ServerUrl.URL_GO_HEROOK, "/RelieveRelation"),
    JUDGE_RELATION_URL(ServerUrl.URL_GO_HEROOK, "/JudgeRelation"),
    INVITATION_NOTICE_URL(ServerUrl.URL_GO_HEROOK, "/InvitationNotice"),
    /**
     * The relation entries from GETUSERRELATIONINFOURL to here share URL_GO_HEROOK and bare
     * routes.
     */
    HANDLE_INVITE_URL(ServerUrl.URL_GO_HEROOK, "/HandleInvite"),

    SAVE_KTV_QUIZ_AUDIENCE_ANSWERS(ServerUrl.URL_GO_HEROOK, "/SaveAnswerToAudience"),
    GET_KTV_QUIZ_AUDIENCE_REWARD(ServerUrl.URL_GO_HEROOK,"/SendRewardToAudience"),
    GET_KTV_QUIZ_AUDIENCE_LAST_REWARD(ServerUrl.URL_GO_HEROOK,"/GetLastAnswerToAudienceInfo"),
    /**
     * The audience quiz entries use bare URL_GO_HEROOK routes like the host quiz entries above
     * them.
     */
    GET_KTV_QUIZ_JOIN_IN_TIPS(ServerUrl.URL_GO_HEROOK,"/GetGameDetailTicket"),


    /**
     * UPDATE_BIND_USER_INFO is on /api/v4 of URL_HEAD_HEROOK, among URL_GO_HEROOK neighbours.
     */
    UPDATE_BIND_USER_INFO(ServerUrl.URL_HEAD_HEROOK, "/api/v4/UpdateBindUserInfo"),

    GET_LAMP_HOST_MIC_SONGLIST(ServerUrl.URL_GO_HEROOK, "/GetHostMicSongList"),
    GET_LAMP_GIFT_LIST(ServerUrl.URL_GO_HEROOK, "/GetLampGiftList"),
    GET_LAMP_MIC_UP_GIFTINFO(ServerUrl.URL_GO_HEROOK, "/GetLampMicUpGiftInfo"),
    GET_LAMP_SEND_GIFT_TO_DINE(ServerUrl.URL_GO_HEROOK, "/SendGiftToDine"),
    GET_LAMP_START_ROOM_GAME(ServerUrl.URL_GO_HEROOK, "/StartRoomGame"),
    GET_LAMP_LABALINFO(ServerUrl.URL_GO_HEROOK, "/GetLabelInfo"),
    GET_LAMP_EFFECTAM(ServerUrl.URL_GO_HEROOK, "/GetUserEffectAnimateId"),
    /**
     * LOTTERY_END points at a route whose name differs from the constant. Search by path when
     * tracing it.
     */
    LOTTERY_END(ServerUrl.URL_GO_HEROOK, "/GiftCombSendSysMsg"),

    UPDATE_KTV_SCOREBOARD(ServerUrl.URL_GO_HEROOK, "/UpdateRoomScoreboard"),
    CLOSE_KTV_SCOREBOARD(ServerUrl.URL_GO_HEROOK, "/CloseRoomScoreboard"),
    /**
     * The three scoreboard entries share host and bare-route style and differ only in route name.
     */
    UPDATE_KTV_SCOREBOARD_TYPE(ServerUrl.URL_GO_HEROOK, "/UpdateRoomScoreboardType"),

    KTV_ROOM_AD_POINT(ServerUrl.URL_GO_HEROOK, "/GetRoomAdList"),

    SONG_FEEDBACK(ServerUrl.URL_GO_HEROOK, "/CollectSongFeedBack"),
    /**
     * KTV_ROOM_LEAD_SONG_INFO uses /servlet/v5 on URL_HEAD_HEROOK, while SONG_FEEDBACK above uses
     * a bare URL_GO_HEROOK route.
     */
    KTV_ROOM_LEAD_SONG_INFO(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/GetGuideRecord"),

    KTV_NOTE_LIST(ServerUrl.URL_GO_HEROOK, "/GetOnLineKtvSmartModelList"),

    /**
     * Fetching the secret and receiving the reward use URL_GO_HEROOK, while CHECK_K_SONG_AWARD
     * uses /servlet/v5 on URL_HEAD_HEROOK. A full award flow touches both hosts.
     */
    GET_K_SONG_AWARD_SECRET(ServerUrl.URL_GO_HEROOK, "/GetSongSecret"),
    RECEIVE_K_SONG_AWARD(ServerUrl.URL_GO_HEROOK, "/GetSongWinReward"),
    CHECK_K_SONG_AWARD(ServerUrl.URL_HEAD_HEROOK, "/servlet/v5/CheckSongLottery"),
    /**
     * These three constants use mixed-case names. Enum valueOf matches names exactly, including
     * case, so any name-based lookup must use this spelling.
     */
    App_ExtMsg_LogURL(ServerUrl.URL_GO_HEROOK, "/UploadWSLog"),
    Filter_Words_LogURL(ServerUrl.URL_GO_HEROOK, "/uploadSensitiveWordsLog"),
    Upload_Access_LogURL(ServerUrl.URL_GO_HEROOK, "/UploadAccessLog"),

    /**
     * The animation switch route starts with a lowercase letter. Its case is part of the literal
     * path.
     */
    SET_KROOM_ANIMATION_SWITCH(ServerUrl.URL_GO_HEROOK, "/setAnimationSwitch"),

    SAVE_PUSH_CLICKED_LOG(ServerUrl.URL_GO_HEROOK, "/SavePushMsgClickDataLog"),

    GET_RECENT_LOGIN_LIST(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/GetRecentLoginList"),
    /**
     * OFF_LINE_RECENT_LOGIN and GET_RECENT_LOGIN_LIST share host and /servlet/v3 prefix.
     */
    OFF_LINE_RECENT_LOGIN(ServerUrl.URL_HEAD_HEROOK, "/servlet/v3/OfflineLineRecentLogin"),


    /**
     * The room user base info route uses URL_GO_HEROOK, separate from GET_ROOM_MEMBER_INFO on
     * URL_HEAD_HEROOK.
     */
    GET_KTV_ROOM_USER_BASE_INFO(ServerUrl.URL_GO_HEROOK, "/GetRoomUserInfo"),


    /**
     * GET_KTV_MUSIC_PLAY_URL uses a /servlet/v6 route, while the gift preview below uses /api/v4.
     */
    GET_KTV_MUSIC_PLAY_URL(ServerUrl.URL_HEAD_HEROOK, "/servlet/v6/GetSongFileInfo"),
    GET_GIFT_PREVIEW(ServerUrl.URL_HEAD_HEROOK, "/api/v4//GetGiftPreview"),


    GET_USER_DECORATE(ServerUrl.URL_GO_HEROOK, "/GetUserDecorate"),
    GET_ROOM_DECORATE_BG_LIST(ServerUrl.URL_GO_HEROOK, "/GetRoomDecorateBgList"),
    /**
     * The decorate entries share URL_GO_HEROOK and differ only in route name.
     */
    UPDATE_ROOM_DECORATE_BG(ServerUrl.URL_GO_HEROOK, "/UpdateRoomDecorateBg"),

    /**
     * CHECK_BEGIN_SING_SONG is the only entry with an /api/v6 prefix.
     */
    CHECK_BEGIN_SING_SONG(ServerUrl.URL_HEAD_HEROOK, "/api/v6/CheckBeginSingSong"),

    // HIFIVE
    GET_HOST_RECOMM_CATEGORY(ServerUrl.URL_GO_HEROOK2, "/GetHostRecommCategory"),
    GET_HOST_SONG_LIST_BY_CATEGORY_ID(ServerUrl.URL_GO_HEROOK2, "/GetHostSongListByCategoryID"),
    FAVORITE_HOST_SONG(ServerUrl.URL_GO_HEROOK2, "/FavoriteHostSong"),
    GET_HOST_FAVORITE_SONG_LIST(ServerUrl.URL_GO_HEROOK2, "/GetHostFavoriteSongList"),
    GET_HOST_SONG_AUDIO_URL(ServerUrl.URL_GO_HEROOK2, "/GetHostSongAudioURL"),
    /**
     * GET_V1_HOST_SONG_AUDIO_URL and GET_HOST_SONG_AUDIO_URL are separate routes. Callers pick one
     * by constant.
     */
    GET_V1_HOST_SONG_AUDIO_URL(ServerUrl.URL_GO_HEROOK2, "/GetV1HostSongAudioURL"),
    /**
     * The last entry goes back to URL_GO_HEROOK, unlike the group above it, and has no trailing
     * comma because the list ends on the next line.
     */
    SONG_USERECORD_LOG(ServerUrl.URL_GO_HEROOK, "/reportSong")

    /**
     * Kotlin needs this semicolon to close the entry list whenever the enum body declares members
     * after it, as the companion below does.
     */
    ;

    /**
     * The companion is empty and adds no members. It still gives ApiEndpoint a Companion object
     * that extension functions can target.
     */
    companion object {
    }
}
