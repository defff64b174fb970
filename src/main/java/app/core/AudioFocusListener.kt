package app.core

import android.media.AudioManager

/**
 * 音频焦点变化监听
 */
interface AudioFocusListener : AudioManager.OnAudioFocusChangeListener
