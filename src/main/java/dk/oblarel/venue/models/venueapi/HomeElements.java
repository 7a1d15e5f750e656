/*
 * Groups four independent objects (NextGame, CountDown, News and Voucher) into one container. Each
 * field starts null and changes only through its setter, with no checks; the countdown field is
 * exposed as getCountDown and setCountDown.
 */
package dk.oblarel.venue.models.venueapi;

public class HomeElements {
    private NextGame nextgame;
    private CountDown countdown;
    private News news;
    private Voucher voucher;

    public NextGame getNextgame() {
        return nextgame;
    }

    public void setNextgame(NextGame nextgame) {
        this.nextgame = nextgame;
    }

    public CountDown getCountDown() {
        return countdown;
    }

    public void setCountDown(CountDown countDown) {
        this.countdown = countDown;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }
}
