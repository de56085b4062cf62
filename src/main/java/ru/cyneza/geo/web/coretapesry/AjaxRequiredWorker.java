/*
 * Wraps each component method marked AjaxRequired with one shared advice that checks the current
 * request before the method body may run. The request service is handed in at construction, and
 * the advice reads it on every call rather than once, so each invocation is judged by the request
 * in progress at that moment.
 */
package ru.cyneza.geo.web.coretapesry;

import com.googlecode.tapestry5commons.utils.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.ComponentMethodAdvice;
import org.apache.tapestry5.services.ComponentMethodInvocation;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.TransformMethodSignature;

/**
 * Event handlers marked with {@link AjaxRequired} run for XHR requests only; any other request
 * is answered with status 400 (Bad Request).
 */
public class AjaxRequiredWorker implements ComponentClassTransformWorker {

    private final Request request;

    public AjaxRequiredWorker(Request request) {
        this.request = request;
    }

    @Override
    public void transform(ClassTransformation transformation, MutableComponentModel model) {
        ComponentMethodAdvice advice = new ComponentMethodAdvice() {
            @Override
            public void advise(ComponentMethodInvocation invocation) {
                // A non-XHR request ends here with the exception carrying 400, so the handler body
                // never runs; proceed() is reached only for ajax requests.
                if (!request.isXHR()) {
                    throw new HttpException(HttpServletResponse.SC_BAD_REQUEST);
                }
                invocation.proceed();
            }
        };
        // Only methods of the class being transformed that carry the annotation are advised; a
        // class with none is left unchanged, and all advised methods share the one advice
        // instance.
        for (TransformMethodSignature method : transformation.findMethodsWithAnnotation(AjaxRequired.class)) {
            transformation.advise(method, advice);
        }
    }
}
