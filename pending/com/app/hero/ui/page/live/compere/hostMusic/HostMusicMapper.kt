package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.ui.page.live.compere.hostMusic.TrackItem as MusicItem
import app.hero.flow.HostMusicApi.MusicList
import com.app.hero.model.UrlResolver

/**
 * Both mappers differ only in the MusicItem wrapper, so keep them in step.
 */
fun MusicList.toFavoriteMusicList(): HostMusicList = mapToFavoriteItems(this)

fun MusicList.toRecommendedMusicList(): HostMusicList = mapToRecommendedItems(this)

/**
 * 歌曲 - 收藏
 */
private fun mapToFavoriteItems(musicList: MusicList): HostMusicList {

	return HostMusicList(
		data = musicList.items.map { item ->
			MusicItem.FavoriteItem(
				item = item.copy(
					// 补全图片地址
					iconUrl = UrlResolver.resolveUrl(
						domain = musicList.songDataUrlPrefix,
						path = item.iconUrl
					),
				)
			)
		},

		nextPage = musicList.nextPage
	)
}

private fun mapToRecommendedItems(musicList: MusicList) = HostMusicList(
	data = musicList.items.map { item ->
		MusicItem.RecommendedItem(
			item = item.copy(
				// 补全图片地址
				iconUrl = UrlResolver.resolveUrl(
					domain = musicList.songDataUrlPrefix,
					path = item.iconUrl,
				),
			)
		)
	},
	nextPage = musicList.nextPage
)
