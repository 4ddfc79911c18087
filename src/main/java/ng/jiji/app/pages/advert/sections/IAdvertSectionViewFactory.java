/*
 * Contract for building one holder per advert page section and for later refreshing an existing
 * holder for its section.
 */
package ng.jiji.app.pages.advert.sections;

import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.views.cells.TypedViewHolder;

public interface IAdvertSectionViewFactory
{
    TypedViewHolder createAdSectionView(AdSection section);
    void updateSectionView(AdSection section, TypedViewHolder holder);
}
