/*
 * Lazily created singleton that builds the panel's page fragments. Each method packs the category
 * index and key type into a bundle under the keys the fragments read back, then creates the
 * fragment through BaseFragment.newInstance, which returns null if creation fails.
 */
package ui.emoji;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentFactory {

    private static FragmentFactory instance;

    public static FragmentFactory getInstance() {
        if (instance == null) {
            synchronized (FragmentFactory.class) {
                if (instance == null) {
                    instance = new FragmentFactory();
                }
            }
        }
        return instance;
    }

    public Fragment createEmojiFragment(int mapType, int keyType) {
        Bundle bundle = new Bundle();
        bundle.putInt("EMOTION_MAP_TYPE", mapType);
        bundle.putInt("EMOTION_KEY_TYPE", keyType);
        return BaseFragment.newInstance(EmojiPageFragment.class, bundle);
    }

    public Fragment createRecentFragment(int mapType, int keyType) {
        Bundle bundle = new Bundle();
        bundle.putInt("EMOTION_MAP_TYPE", mapType);
        bundle.putInt("EMOTION_KEY_TYPE", keyType);
        return BaseFragment.newInstance(RecentEmojiFragment.class, bundle);
    }

    private FragmentFactory() {
    }
}
