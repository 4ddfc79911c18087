package ng.jiji.bl_entities.ad_list;

import java.util.Set;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.bl_entities.ad.parsers.ListParser;

/**
 * A list parser that leaves out adverts whose id it has seen: the ids it starts with and those of
 * every advert it has parsed, so later pages never repeat an advert.
 */
public class UniqueAdItemListParser extends ListParser<AdItem> {

    private final Set<Long> uniqueIds;

    public UniqueAdItemListParser(Set<Long> uniqueIds, IItemStream<? extends AdItem> itemParser) {
        super(itemParser, itemParser);
        this.uniqueIds = uniqueIds;
    }

    @Override
    protected boolean accept(AdItem item) {
        return uniqueIds.add(item.getId());
    }
}
