package app.live.ad

// 포인트 이미지 슬라이드 광고 배너 데이터
class BannerInfo {
    var baseUrl = ""
    /**
     * Seconds. At 0 or less that half of the show/hide cycle stops.
     */
    var showDuration = 0
    var hideDuration = 0
    /**
     * Milliseconds between automatic page turns.
     */
    var intervalMs = 1_000
    val items = ArrayList<AdItem>()
}
