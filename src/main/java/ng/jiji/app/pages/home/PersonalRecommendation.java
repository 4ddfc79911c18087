package ng.jiji.app.pages.home;

/**
 * A page recommended to the user on the home page: its link, picture and label.
 */
public class PersonalRecommendation {

    private final String url;
    private final String imgUrl;
    private final String title;

    public PersonalRecommendation(String url, String imgUrl, String title) {
        this.url = url;
        this.imgUrl = imgUrl;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }
}
