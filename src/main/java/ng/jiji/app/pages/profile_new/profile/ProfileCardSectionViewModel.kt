/*
 * One card of a given section kind, holding a mutable section list that starts empty.
 */
package ng.jiji.app.pages.profile_new.profile

class ProfileCardSectionViewModel(
    val sectionType: ProfileCardSection
) {
    val sections: MutableList<ProfileSectionViewModel> = ArrayList()
}
