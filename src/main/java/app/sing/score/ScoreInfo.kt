/*
 * Holds the result of one scoring pass: a total, four sub-scores, a label, a note, a comment and a
 * combo count, all starting at zero or empty strings.
 */
package app.sing.score

class ScoreInfo {
    private var score = 0//总分

    private var timingScore = 0//节奏
    private var pitchScore = 0//音准
    private var lyricScore = 0//歌词
    private var rhythmScore = 0//演唱

    private var label = ""//标签
    private var note = ""//评价
    private var comment = ""//备注

    private var comboCount = 0//连击数

    fun getRhythmScore():Int{
        return rhythmScore
    }
    fun getScore():Int{
        return score
    }
    fun getLyricScore():Int{
        return lyricScore
    }

    fun getPitchScore():Int{
        return timingScore
    }

    fun getTimingScore():Int{
        return pitchScore
    }

    fun getLabel():String{
        return label
    }

    fun getComboCount():Int{
        return comboCount
    }

    fun getComment():String{
        return comment
    }

    /**
     * The total is the only field with a setter.
     */
    fun setScore(score: Int){
        this.score = score
    }
}
