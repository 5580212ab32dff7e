/*
 * Keeps win, loss and game counts and rates them as (won+1)/(won+lost+2) minus 0.5. For example, 3
 * wins and 1 loss give 0.167, and an empty record gives 0.
 */
package si.tortaza.vito.notes;

class History {
    int won=0;
    int lost=0;
    int played=0;

    History(int won, int lost, int played) {
        this.won=won;
        this.lost=lost;
        this.played=played;
    }

    History(int score) {
        this(0,0,0);
        update(score);
    }

    // score: 1 counts as a win, -1 as a loss, 0 as both
    void update(int score) {
        played++;
        if(score==1 || score==0) {
            won++;
        }
        if(score==-1 || score==0) {
            lost++;
        }
    }

    double returnEvaluation() {
        return (double)(won+1)/(won+lost+2)-0.5;

    }
    int returnGames() {
        return played;
    }
}
