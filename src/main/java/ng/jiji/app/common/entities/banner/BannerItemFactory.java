package ng.jiji.app.common.entities.banner;

import java.util.List;

import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.monetize.BaseAdPool;

/**
 * Places banner slots of an ad pool into a list. Only items of the counted class count towards
 * the pool's positions, so splitters and other banners don't move them.
 */
public class BannerItemFactory {

    private final Class<? extends IListItem> countedClass;

    public BannerItemFactory(Class<? extends IListItem> countedClass) {
        this.countedClass = countedClass;
    }

    /**
     * Inserts a banner of the pool before the counted item at the pool's position, then before
     * every step-th counted item after it. offset is the number of counted items before the list.
     */
    public void mixInBanners(BaseAdPool pool, List<IListItem> items, int offset) {
        int next = pool.getPosition();
        final int step = pool.getStep();
        if (step > 0) {
            while (next < offset) {
                next += step;
            }
        } else if (next < offset) {
            return;
        }
        int counted = offset;
        for (int i = 0; i < items.size(); i++) {
            if (!countedClass.isInstance(items.get(i))) {
                continue;
            }
            if (counted == next) {
                items.add(i++, new BannerItem(pool.getSource()));
                if (step <= 0) {
                    return;
                }
                next += step;
            }
            counted++;
        }
    }
}
