package com.android.thinkive.framework.speed;

/**
 * The router of a server group's routeStrategy: "2" the load pattern (keeps the gateway chosen
 * today), else the standard pattern ("1" its futures mode).
 */
public class RouteStrategyFactory {

    public static BaseRouter createRouteStrategy(String routeStrategy) {
        if ("2".equals(routeStrategy)) {
            return new LoadPattern();
        }
        return new StandardPattern();
    }
}
