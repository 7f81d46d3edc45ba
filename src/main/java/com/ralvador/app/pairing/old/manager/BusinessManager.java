/*
 * Process-wide holder of the business list and its default entry, which pushes default changes to
 * registered listeners. setBusiness stores the list and picks the first entry marked default. It
 * notifies listeners when that entry differs, by equals, from the previous default.
 */
package com.ralvador.app.pairing.old.manager;

import com.ralvador.app.pairing.old.bean.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

public class BusinessManager {

    private BusinessEntity defaultBusiness;
    private List<BusinessEntity> businessEntities;

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * loading ensures there is only one.
     */
    private static class SingletonHolder {
        private static final BusinessManager INSTANCE = new BusinessManager();
    }

    public static BusinessManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final List<OnBusinessChanged> onBusinessChangeds = new ArrayList<>();

    /**
     * Duplicates are ignored, so a listener registered twice is notified once.
     */
    public void registerOnBusinessChangedListener(OnBusinessChanged lis) {
        if (!onBusinessChangeds.contains(lis)) {
            onBusinessChangeds.add(lis);
        }
    }

    public void unRegisterOnBusinessChangedListener(OnBusinessChanged lis) {
        onBusinessChangeds.remove(lis);
    }

    public void setBusiness(List<BusinessEntity> entities) {
        this.businessEntities = entities;
        // An empty or null list notifies listeners with null but leaves defaultBusiness as it was.
        if (entities == null || entities.isEmpty()) {
            onBusinessChanged(null);
            return;
        }
        // If no entry has isDefault 1, neither the default nor the listeners change.
        for (BusinessEntity entity : entities) {
            if (entity.getIsDefault() == 1) {
                if (defaultBusiness == null || !defaultBusiness.equals(entity)) {
                    onBusinessChanged(entity);
                }
                this.defaultBusiness = entity;
                break;
            }
        }
    }

    private void onBusinessChanged(BusinessEntity entity) {
        for (OnBusinessChanged businessChanged : onBusinessChangeds) {
            businessChanged.onDefaultBusinessChanged(entity);
        }
    }

    public List<BusinessEntity> getAllBusiness() {
        return businessEntities;
    }

    public BusinessEntity getDefaultBusiness() {
        return defaultBusiness;
    }

    public interface OnBusinessChanged {
        void onDefaultBusinessChanged(BusinessEntity newEnity);
    }
}
