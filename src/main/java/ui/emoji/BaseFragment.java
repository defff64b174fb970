/*
 * Base for the emoji fragments: builds a fragment reflectively with its argument bundle, and keeps
 * those arguments in a field from onCreate on so subclasses can read them.
 */
package ui.emoji;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    // 通过反射创建 fragment 并设置参数，失败时返回 null
    public static <T extends Fragment> T newInstance(Class clazz, Bundle bundle) {
        T fragment = null;
        try {
            fragment = (T) clazz.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    protected Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }


}
