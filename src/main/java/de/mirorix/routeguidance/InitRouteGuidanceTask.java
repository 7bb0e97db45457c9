/*
 * Builds a RouteCourse in the background from the first GuidanceInput and hands it to an optional
 * listener on completion. If the input has no crossings, they are first fetched for its geometry
 * through Routing. A cancelled run reports null to the listener.
 */
package de.mirorix.routeguidance;

import de.mirorix.framework.AsynchronousTask;
import de.mirorix.routing.Routing;
import de.mirorix.utils.Log;

public class InitRouteGuidanceTask extends AsynchronousTask<GuidanceInput, Void, RouteCourse> {
    
    public interface IInitRouteGuidanceListener {
        void onRouteGuidanceInitialized(RouteCourse route);
    }
    
    private IInitRouteGuidanceListener mListener;
    
    public InitRouteGuidanceTask(IInitRouteGuidanceListener listener) {
        mListener = listener;
    }

    @Override
    protected RouteCourse doInBackground(GuidanceInput... params) {
        GuidanceInput input = params[0];
        // The constructor reads the last known location, so the course has a starting position
        // before any track exists.
        RouteCourse course = new RouteCourse(input.getGeometry());
        
        // Crossings have to be stored on the input before course.init, because the Route is built
        // from that input. If loading fails, the course is built without them.
        if (!input.hasCrossings()) {
            Crossings crossings = Routing.getCrossingsForGeometry(input.getGeometry());
            if (crossings != null) {
                Log.d(getClass(), "loaded crossings for geometry");
                input.setCrossings(crossings.getCrossings());
            }
            else {
                Log.d(getClass(), "crossings could not be loaded");
            }
        }
        
        course.init(input);
        // Passing null keeps the last known location and computes the first leg and plumb from it.
        course.updateUserPosition(null);
        
        return course;
    }

    @Override
    protected void onPostExecute(RouteCourse result) {
        Log.d(getClass(), "finished initializing the route");
        if (mListener != null) {
            mListener.onRouteGuidanceInitialized(result);
        }
    }

    /**
     * On cancel the listener also gets a callback, with null, so listeners must accept a null
     * course.
     */
    @Override
    protected void onCancelled() {
        Log.d(getClass(), "initializing the route was canceled");
        if (mListener != null) {
            mListener.onRouteGuidanceInitialized(null);
        }
    }
    
}
