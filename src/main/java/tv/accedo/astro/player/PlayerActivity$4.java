package tv.accedo.astro.player;

import rx.functions.Action1;

import tv.accedo.astro.repository.ThePlatformRepository;

class PlayerActivity$4 implements Action1<String[]> {
    PlayerActivity activity;

    PlayerActivity$4(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void call(String[] values) {
        handleResult(values);
    }

    /**
     * An empty or null id list, or a false availability result, shows the geo-block error.
     * Otherwise the login and entitlement check in checkEntitlementAndPlay runs.
     */
    public void handleResult(String[] values) {
        if (values == null || values.length == 0) {
            this.activity.showSupportError();
        } else {
            ThePlatformRepository.getInstance().isInAllowedList(values).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean result) {
                    if (!result.booleanValue()) {
                        activity.showSupportError();
                    } else {
                        PlayerActivity$4.this.activity.checkEntitlementAndPlay();
                    }
                }
            }, new PlayerActivity$5(activity));
        }
    }
}
