/*
 * Looks up regions by id and the user's default region; both methods can throw.
 */
package ng.jiji.regions.providers;

import ng.jiji.regions.entities.Region;

public interface IRegionProvider {
	Region getRegion(int id) throws Exception;
	Region getUserDefaultRegion() throws Exception;
}
