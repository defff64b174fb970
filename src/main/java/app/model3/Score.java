/*
 * Holds weight, rank, bonus and grade as plain fields; weight starts at 1 rather than 0, rank and
 * bonus at 0 and grade at null, and setters store any value unchecked.
 */
package app.model3;

public class Score {
    private int weight = 1;
    private int rank = 0;
    private int bonus = 0;
    private String grade = null;

    public int getBonus() {
        return bonus;
    }

    public int getRank() {
        return rank;
    }

    public int getWeight() {
        return weight;
    }

    public String getGrade() {
        return grade;
    }


    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
