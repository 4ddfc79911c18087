package ng.jiji.presentations.region;

import android.location.Location;

import ng.jiji.location.LocationUtils;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.permissions.IPermissionsDelegate;

/**
 * Делегат для View-компонента с вопросом "К какой области относится Ваше местоположение?"
 */
public interface IRegionSuggestionDelegate extends IPermissionsDelegate {

    /**
     * Определить по текущему местоположению пользователя его область.
     * @param location текущие координаты пользователя
     * @param callback обратный вызов для передачи найденной области
     */
    void findRegion(Location location, IBaseRequestCallback<Region> callback);

    /**
     * Определить местоположение пользователя - его координаты (latitude, longitude)
     * @param callback обратный вызов для передачи полученных координат
     */
    void findLocationCoordinates(LocationUtils.OnMyLocation callback);

    void suggestUserRegion();

    /**
     * SuggestRegionDialog calls this with true when the user confirms the region on display.
     */
    void setUserRegion(Region region, boolean gpsUsed);

    /**
     * SuggestRegionDialog calls this and then dismisses itself.
     */
    void openRegionPicker();

    /**
     * SuggestRegionDialog calls this from onDismiss, so it runs however the dialog is closed.
     */
    void finishRegionSuggest();
}
