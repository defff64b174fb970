/*
 * Turns a MusicList response into a paged result of favorite or recommended music items: each item
 * is copied with its icon path resolved against the list's songDataUrlPrefix, wrapped in the
 * matching MusicItem subtype, and the list's nextPage is passed through unchanged.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import app.hero.flow.MusicItem
import app.hero.flow.HostMusicApi.MusicList
import com.app.hero.model.UrlResolver

fun MusicList.toFavoriteMusicList(): PagedResponse = mapToFavoriteItems(this)

fun MusicList.toRecommendedMusicList(): PagedResponse = mapToRecommendedItems(this)

/**
 * 歌曲 - 收藏
 */
private fun mapToFavoriteItems(musicList: MusicList): PagedResponse {

	return PagedResponse(
		data = musicList.items.map { item ->
			MusicItem.FavoriteItem(
				music = item.copy(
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

/**
 * Same mapping as the favorite one; only the RecommendedItem wrapper differs.
 */
private fun mapToRecommendedItems(musicList: MusicList) = PagedResponse(
	data = musicList.items.map { item ->
		MusicItem.RecommendedItem(
			music = item.copy(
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
