/*
 * Concrete listener service; all of its behaviour is inherited unchanged from
 * CommonWatchListenerService.
 */
package dd.solverio.service;

import dd.solverio.common.wear.service.CommonWatchListenerService;

public class SolveRioListenerService extends CommonWatchListenerService {

}
