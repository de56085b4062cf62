/*
 * Wraps each method marked with AjaxMethod in advice. The advice runs the method first. Then, on
 * an XHR request where the method returned null without failing, it replaces the result with the
 * body of the embedded component that the annotation names. The annotation value is read once per
 * class during transformation, while the request is checked on every call.
 */
package ru.cyneza.geo.web.coretapesry;

import com.googlecode.lightstack.annotations.AjaxMethod;

import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.ComponentMethodAdvice;
import org.apache.tapestry5.services.ComponentMethodInvocation;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.TransformMethodSignature;

/**
 * For an XHR request, an event handler marked with lightstack's {@link AjaxMethod} that returns
 * null answers with the body of the named zone of its component, so only that zone is
 * re-rendered. Other requests keep the handler's own result.
 */
public class AjaxMethodWorker implements ComponentClassTransformWorker {

    private final Request request;

    public AjaxMethodWorker(Request request) {
        this.request = request;
    }

    @Override
    public void transform(ClassTransformation transformation, MutableComponentModel model) {
        for (TransformMethodSignature method : transformation.findMethodsWithAnnotation(AjaxMethod.class)) {
            // The value is the id of an embedded zone in the same component; e.g. a handler marked
            // "resultZone" re-renders that zone's body.
            final String zoneId = transformation.getMethodAnnotation(method, AjaxMethod.class).value();
            transformation.advise(method, new ComponentMethodAdvice() {
                @Override
                public void advise(ComponentMethodInvocation invocation) {
                    // The handler runs first, so its side effects and result are settled before
                    // the checks.
                    invocation.proceed();
                    // A handler that threw a checked exception keeps it, and a non-null result,
                    // such as a page or a link, is left for Tapestry to handle as usual.
                    if (!invocation.isFail() && invocation.getResult() == null && request.isXHR()) {
                        // The Zone's body, read through its resources: the component's Zone class comes
                        // from Tapestry's component class loader, so it can't be cast to Zone here.
                        invocation.overrideResult(invocation.getComponentResources().getEmbeddedComponent(zoneId)
                                .getComponentResources().getBody());
                    }
                }
            });
        }
    }
}
