/*
 * Data holder for one row that RewardResultFetcher parses from a reward result page.
 */
package app.reward;

class RewardEntry {
    int amount;
    String name;
    String detail;
    String avatarUrl;
    String time;
}
