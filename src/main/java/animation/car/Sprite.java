/*
 * Holds one drawable particle: draw places a bitmap at its position with separate x and y scales,
 * and update subtracts the velocity fields from the position each frame until y has moved limit
 * pixels up from its start, then marks it inactive so draw skips it.
 */
package animation.car;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Sprite {//精灵，独立个体物件样式
	private float startY = 0;
	private float x,y,vx,vy;
	private int limit = 0;//y方向可移动的距离
	private int repeat = 1;
	private boolean active = false;//是否活动
	private float scaleY = 0;//y方向缩放比例
	private float scaleX = 0;//x方向缩放比例
	private Matrix transform = new Matrix();//图像的位置与缩放变换
	
	public void draw(Canvas canvas, Bitmap img, Paint paint){
		if(!active) {
			return;
		}
		transform.reset();//重置矩阵
		transform.preTranslate(x, y);//预置变换
		transform.preScale(scaleX, scaleY);
		canvas.drawBitmap(img, transform, paint);
	}
	
	public void update() {
		// Example: startY 500 and limit 100 deactivate the sprite once y is 400 or less.
		if(startY - y >= limit) {
			active = false;
			return ;
		}
		x -= vy;
		y -= vx;
	}

	public Sprite() {}
	
	public Sprite(float x, float y, float vx, float vy, int limit, int repeat, boolean active, float scaleY, float scaleX) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.limit = limit;//行进限制
		this.repeat = repeat;
		this.active = active;//目标状态
		this.scaleY = scaleY;//比例
		this.scaleX = scaleX;//比例
		startY = y;
	}
	
	public boolean isActive() {
		return active;
	}
}
