package ng.jiji.regions.providers;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The region tree. Ids of 0 or less are no region (the whole country).
 */
public interface IRegionsProvider extends IRegionProvider {

    /**
     * Loads every region's parent id at once, for the lookups that follow.
     */
    void precacheAllRelations() throws Exception;

    Map<Integer, String> findRegionTitles(Set<Integer> regionIds) throws Exception;

    /**
     * Region id to parent id, for the given regions and their ancestors.
     */
    Map<Integer, Integer> findRelatedRegions(Collection<Integer> regionIds) throws Exception;

    String getRegionTitle(int regionId, String defaultTitle) throws Exception;

    /**
     * Region names from the region up to the top; only the country name for no region.
     */
    List<String> getRegionPath(int regionId, String countryName) throws Exception;

    /**
     * The region of a country's ISO name; -1 for no name.
     */
    int getRegionId(String countryIsoName) throws Exception;
}
