/*
 * Holds the display settings of one banner, with public fields filled directly by callers.
 * scaleToFit shrinks a width and height pair to fit a square limit.
 */
package app.gift2;

import com.app.hero.ui.context.ScreenAdapter;

import java.io.Serializable;

public class BannerConfig implements Serializable
{
    public String id;//数据ID
    public String name;
    public String url;
    public String iconUrl;// 本资源对应图片的URL地址
    public int style;//样式
    public String desc;// 描述
    public String tag;
    public String color;
    public int x;
    public int y;
    public int width;
    public int height;
    public String text;// 显示一段文字
    public int duration;
    public int priority;

    public BannerConfig()
    {
        this.id = null;
        this.name = null;
        this.url = null;
        this.iconUrl = null;
        this.style = 4;
        this.desc = null;
        this.tag = null;
        this.color = null;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.text = null;
        this.duration = 0;
        this.priority = 0;
    }

    public float[] scaleToFit(float[] sizes)
    {
        // sizes must hold at least two values, width then height. Both values and the 150 limit go
        // through ScreenAdapter.scaleToPx. When either side is over the limit, both are multiplied
        // by the smaller ratio, which keeps the aspect. With pixel values equal to the inputs,
        // 300×100 gives ratios 0.5 and 1.5, so the result is 150×50. Sizes within the limit come
        // back only converted.
        float bw = sizes[0], bh = sizes[1];
        bw = ScreenAdapter.scaleToPx(bw);
        bh = ScreenAdapter.scaleToPx(bh);

        float maxShow = 150;
        maxShow = ScreenAdapter.scaleToPx(maxShow);
        float scaleRatio = 1.0f;
        if (bw > maxShow || bh > maxShow)
        {
            float rateWidth = maxShow / bw;
            float rateHeight = maxShow / bh;
            scaleRatio = rateWidth > rateHeight ? rateHeight : rateWidth;
        }
        return new float[]{bw *= scaleRatio, bh *= scaleRatio};
    }
}
