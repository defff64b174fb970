package app.figure;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 人物相关接口
 */
public interface FigureApi {

    /**
     * 人物卡换装
     */
    @FormUrlEncoded
    @POST("DressFigure")
    Observable<ResponseBody> dressFigure(@Field("userId") String userId, @Field("id") int cardId, @Field("type") int operationType);

    /**
     * 形象卡转形象
     */
    @FormUrlEncoded
    @POST("ConvertFigure")
    Observable<ResponseBody> convertFigure(@Field("userId") String userId, @Field("id") int cardId, @Field("type") int operationType);

    /**
     * 更新用户形象性别
     */
    @FormUrlEncoded
    @POST("UpdateFigureSex")
    Observable<ResponseBody> updateFigureSex(@Field("userId") String userId, @Field("sex") int sex);

    /**
     * 获取卡牌抽卡列表
     */
    @GET("GetDrawCardList")
    Observable<ResponseBody> getDrawCardList(@Query("userId") String userId, @Query("platform") int platform);
}
