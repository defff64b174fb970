package app.figure;

import fi.g_2;

import fk.f0_2;

import ll.c_2;
import ll.e_2;
import ll.f_2;
import ll.o_2;
import ll.t_2;

/**
 * 人物相关接口
 */
public interface FigureApi {

    /**
     * 人物卡换装
     */
    @e_2
    @o_2("DressFigure")
    g_2<f0_2> dressFigure(@c_2("userId") String userId, @c_2("id") int cardId, @c_2("type") int operationType);

    /**
     * 形象卡转形象
     */
    @e_2
    @o_2("ConvertFigure")
    g_2<f0_2> convertFigure(@c_2("userId") String userId, @c_2("id") int cardId, @c_2("type") int operationType);

    /**
     * 更新用户形象性别
     */
    @e_2
    @o_2("UpdateFigureSex")
    g_2<f0_2> updateFigureSex(@c_2("userId") String userId, @c_2("sex") int sex);

    /**
     * 获取卡牌抽卡列表
     */
    @f_2("GetDrawCardList")
    g_2<f0_2> getDrawCardList(@t_2("userId") String userId, @t_2("platform") int platform);
}
