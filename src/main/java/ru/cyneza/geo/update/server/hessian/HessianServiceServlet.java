/*
 * An HTTP servlet that exposes one service object over Hessian. The constructor builds a skeleton
 * for the object and the API class it serves. It pairs the skeleton with a Hessian2SkeletonInvoker
 * and a default SerializerFactory. Every request, whatever its HTTP method, is handed to that
 * invoker. Any throwable that escapes is logged, and an error status is sent if the response is
 * still open.
 */
package ru.cyneza.geo.update.server.hessian;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(HessianServiceServlet.class);
    protected HessianSkeleton skeleton;
    protected HessianSkeletonInvoker skeletonInvoker;

    /**
     * implImp must implement apiImp. Only the methods of apiImp become callable, since the
     * skeleton resolves calls against that class.
     */
    public HessianServiceServlet(Object implImp, Class<? extends Object> apiImp) {
        this.skeleton = new HessianSkeleton(implImp, apiImp);
        this.skeletonInvoker = new Hessian2SkeletonInvoker(this.skeleton, new SerializerFactory());
    }

    /**
     * This overrides service rather than doPost, so the request body is read as a Hessian call for
     * any HTTP method.
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            this.skeletonInvoker.invoke(req.getInputStream(), resp.getOutputStream());
        } catch (Throwable ex) {
            logger.error(ex.getMessage(), ex);
            // A request that could not be answered at all is not a 200.
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
            }
        }
    }
}
