/*
 * Static factories for the parsers that turn API JSON into ad entities. Each call builds a new
 * parser and reads the current currency symbol from the config prefs; the AdItem parsers also get
 * the logged-in user id. A later change to either value therefore reaches the next factory call,
 * but not parsers already built. The list variants wrap one item parser in ListParser and pass the
 * same object for both constructor arguments.
 */
package ng.jiji.app.managers;

import ng.jiji.app.JijiApp;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdItemParser;
import ng.jiji.bl_entities.ad.AdParser;
import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad.parsers.ListParser;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItemParser;
import ng.jiji.bl_entities.ad_visited.AdContactViewItem;
import ng.jiji.bl_entities.ad_visited.AdContactViewItemParser;
import ng.jiji.bl_entities.ad_visited.MyCVAdItem;
import ng.jiji.bl_entities.ad_visited.MyCVAdItemParser;
import ng.jiji.bl_entities.list_item.IListItem;

public class Parsers {

    public static IItemStream<AdItem> forAdItem() {
        return new AdItemParser(getCurrencySign(), getUserId());
    }

    public static IListParser<AdItem> forAdList() {
        AdItemParser parser = new AdItemParser(getCurrencySign(), getUserId());
        return new ListParser<>(parser, parser);
    }

    /**
     * Wraps the item parser the caller supplies, so no currency or user id is read here.
     */
    public static IListParser<IListItem> forCustomAdList(IItemStream<? extends IListItem> itemParser) {
        return new ListParser<>(itemParser, itemParser);
    }

    public static AdParser forAd() {
        return new AdParser(getCurrencySign());
    }

    public static IItemStream<AdEditableItem> forEditableAdItem() {
        return new AdEditableItemParser(getCurrencySign());
    }

    public static IListParser<AdEditableItem> forEditableAdList() {
        AdEditableItemParser parser = new AdEditableItemParser(getCurrencySign());
        return new ListParser<>(parser, parser);
    }

    public static IListParser<AdContactViewItem> forAdContactViewsList() {
        AdContactViewItemParser parser = new AdContactViewItemParser(getCurrencySign());
        return new ListParser<>(parser, parser);
    }

    public static IListParser<MyCVAdItem> forMyCVList() {
        MyCVAdItemParser parser = new MyCVAdItemParser(getCurrencySign());
        return new ListParser<>(parser, parser);
    }

    private static String getCurrencySign() {
        return JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol();
    }

    private static int getUserId() {
        return JijiApp.app().getProfileManager().getJijiUserId();
    }
}
