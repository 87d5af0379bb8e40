/*
 * Maps tracking event names to handlers and runs the one that matches a request's "event" value.
 * The shared instance fills its table once, on the first getInstance call. SDKAgent.initAgent
 * later injects the ACE SDK and Activity. Handlers read those fields only when they run, so the
 * forwarding handlers need that injection to have happened first. Some handlers pass their
 * arguments to ACE SDK tracking calls; the rest accept the event and do nothing else.
 */
package com.lanrevo;

import android.app.Activity;
import android.util.Log;

import com.vallenix.sdk.ACESDK;

import java.util.HashMap;
import java.util.Map;

public class VieTrackEventHelper implements ITrackEventHelper {
    private static final String TAG = "KrTEH";
    private static  VieTrackEventHelper sInstance = null;

    /**
     * init runs right after construction, so the handler table is filled before any caller can
     * register or run an event.
     */
    public static VieTrackEventHelper getInstance() {
        if(sInstance == null){
            sInstance = new VieTrackEventHelper();
            sInstance.init();
        }

        return sInstance;
    }

    /**
     * Event name to handler. Keys are matched exactly, including case, so "unionJoin" matches but
     * "union_join" does not.
     */
    private HashMap<String, ITrackEventHandler> mHandlers = null;
    /**
     * Set through setCurrentActivity and setMACESDK and read only when a handler runs, so handlers
     * registered in init see values assigned later.
     */
    private Activity mActivity = null;
    private ACESDK mACESDK = null;

    private void init(){
        mHandlers = new HashMap<>();
        initEventHandlers();
    }

    public void setMACESDK(ACESDK sdk){
        mACESDK = sdk;
    }

    public void setCurrentActivity(Activity act){
        mActivity = act;
    }

    /**
     * Returns false for a missing or empty event and for a name with no handler; otherwise it
     * returns the handler's result. For example, {"event":"finish_guide"} reports tutorial
     * completion and returns true, while {"event":"foo"} returns false.
     */
    public boolean runTrackEvent(HashMap<String, String> args){
        String event = args.get("event");
        if(event == null || event.length() == 0) {
            Log.d(TAG, "runTrackEvent: error arguments!!!");
            return false;
        }

        ITrackEventHandler handler = mHandlers.get(event);
        if(handler == null){
            Log.d(TAG, "runTrackEvent: can not found handler!!!");
            return false;
        }

        return handler.run(args);
    }

    /**
     * Duplicates are refused rather than replaced, so the first handler registered for a name
     * stays and the call returns false.
     */
    public boolean registerTrackEventHandler(String event, ITrackEventHandler handler){
        if(mHandlers.containsKey(event)){
            Log.e(TAG, "registerTrackEventHandler: cannot register the same event->" + event);
            return false;
        }
        Log.d(TAG, "runTrackEvent: " + event);
        mHandlers.put(event, handler);
        return true;
    }

    /**
     * Only create_role, enter_server, finish_guide, vip_level_up, first_pay and pay_finish forward
     * to the ACE SDK; every other handler here just returns true.
     */
    private void initEventHandlers(){
        // reg_user
        registerTrackEventHandler("reg_user", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // create_role
        registerTrackEventHandler("create_role", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                // Missing keys come back as null from HashMap.get and are passed on as null.
                String role_id = args.get("role_id");
                String role_name = args.get("role_name");
                String sec = args.get("sec");
                mACESDK.afTrackingEventRole(mActivity, role_id, role_name, sec);

                return true;
            }
        });

        // enter_server
        registerTrackEventHandler("enter_server", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                
                String role_id = args.get("role_id");
                String sec = args.get("sec");
                // Reports entering a server with the role id and "sec"; the other arguments are
                // ignored.
                mACESDK.afTrackingEventServer(mActivity, role_id, sec);

                return true;
            }
        });

        // finish_guide
        registerTrackEventHandler("finish_guide", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                // Takes no values from args; only the event name matters.
                mACESDK.afTrackingEventTutorial_Completion(mActivity);

                return true;
            }
        });

        // level_up
        registerTrackEventHandler("level_up", new ITrackEventHandler() {
            // Accepted without forwarding; returning true makes trackEvent report success.
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // select_server
        registerTrackEventHandler("select_server", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                return true;
            }
        });

        // block_normal
        registerTrackEventHandler("block_normal", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // block_elite
        registerTrackEventHandler("block_elite", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                return true;
            }
        });

        // arena_rank
        registerTrackEventHandler("arena_rank", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                return true;
            }
        });

        // arena_times
        registerTrackEventHandler("arena_times", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                return true;
            }
        });

        // combat_power
        registerTrackEventHandler("combat_power", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // hero_count
        registerTrackEventHandler("hero_count", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // hero14_count
        registerTrackEventHandler("hero14_count", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // unionJoin
        registerTrackEventHandler("unionJoin", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // vip_level_up
        registerTrackEventHandler("vip_level_up", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                String role_id = args.get("role_id");
                String vip = args.get("vip");
                // Forwards the role id and VIP value as strings without parsing them.
                mACESDK.afTrackingEventVIP(mActivity, role_id, vip);

                return true;
            }
        });

        // first_pay
        registerTrackEventHandler("first_pay", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {
                String role_id = args.get("role_id");
                String product_id = args.get("product_id");
                // Forwards role and product ids for the first-purchase event.
                mACESDK.afTrackingEventFirstIAP(mActivity, role_id, product_id);

                return true;
            }
        });

        // pay_finish
        registerTrackEventHandler("pay_finish", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                String role_id = args.get("role_id");
                String level = args.get("level");
                // The event name is built from the product id, so "p6" gives "user_t_w_p6"; a
                // missing product_id gives "user_t_w_null" through string concatenation.
                String event_name = "user_t_w_" + args.get("product_id");

                // Extra parameters carry the role id as af_customer_user_id and the level as
                // af_level, and may hold nulls.
                Map<String, Object> addParams = new HashMap<>();
                addParams.put("af_customer_user_id", role_id);
                addParams.put("af_level", level);
                mACESDK.afTrackingEvent(mActivity, event_name, addParams);

                return true;
            }
        });

        // hero_recruit10
        registerTrackEventHandler("hero_recruit10", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // hero_recruit_times
        registerTrackEventHandler("hero_recruit_times", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // 闪屏结束
        registerTrackEventHandler("splash_end", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // 热更开始
        registerTrackEventHandler("hotupdate_start", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // 热更结束
        registerTrackEventHandler("hotupdate_end", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // 进入主界面
        registerTrackEventHandler("enter_main_view", new ITrackEventHandler() {
            @Override
            public boolean run(HashMap<String, String> args) {

                return true;
            }
        });

        // cohesion_enabled
        registerTrackEventHandler("cohesion_enabled", new ITrackEventHandler() {
            // Like the other non-forwarding handlers, this only confirms that the event name is
            // known.
            @Override
            public boolean run(HashMap<String, String> args) {
                return true;
            }
        });
    }

    /**
     * Returns the stored value whenever the key is present, even a null value; a missing key gives
     * defaultValue, or "" when the default is null.
     */
    private String getTrackEventStringParamByKey(HashMap<String, String> args, String key, String defaultValue){
        if(args.containsKey(key)){
            return args.get(key);
        }else {
            return defaultValue == null ? "" : defaultValue;
        }
    }

    /**
     * Parses the value as a base-10 int, so "12" gives 12. A non-numeric value such as "12a", a
     * null value or a missing key gives defaultValue, because Integer.parseInt throws
     * NumberFormatException for both bad and null input.
     */
    private int getTrackEventIntParamByKey(HashMap<String, String> args, String key, int defaultValue){
        if(args.containsKey(key)){
            String valueString = args.get(key);
            try{
                return Integer.parseInt(valueString);
            }catch(NumberFormatException e){
                return defaultValue;
            }
        }else{
            return defaultValue;
        }
    }
}
