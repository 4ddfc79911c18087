package ng.jiji.bl_entities.ad.image;

import java.util.List;

/**
 * An advert image, either on the server (id and URL) or on its way there.
 */
public interface IImageInfo {

    long getId();

    String getImageUrl();

    List<String> getErrors();

    boolean equalsTo(IImageInfo other);
}
