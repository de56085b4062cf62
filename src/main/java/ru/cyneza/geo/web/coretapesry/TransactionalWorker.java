/*
 * Tapestry calls transform() once for each component class it loads. It gives every method of that
 * class marked @Transactional the same begin/commit advice. The advice is bound to the one
 * DaoManager handed to the constructor.
 */
package ru.cyneza.geo.web.coretapesry;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.ComponentMethodAdvice;
import org.apache.tapestry5.services.ComponentMethodInvocation;
import org.apache.tapestry5.services.TransformMethodSignature;

/**
 * Runs component methods marked with lightstack's {@link Transactional} inside a transaction of the
 * request's DaoManager: begun before the method, committed when it returns normally. After a
 * failure the transaction is left to be rolled back when the DaoManager is closed at the end of
 * the request.
 */
public class TransactionalWorker implements ComponentClassTransformWorker {

    /**
     * Supplied once at construction and used by the advice of every transformed component.
     */
    private final DaoManager daoManager;

    public TransactionalWorker(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    @Override
    public void transform(ClassTransformation transformation, MutableComponentModel model) {
        // Created anew for each transformed class and shared by all annotated methods of that
        // class. It holds no per-call state.
        ComponentMethodAdvice advice = new ComponentMethodAdvice() {
            @Override
            public void advise(ComponentMethodInvocation invocation) {
                daoManager.begin();
                invocation.proceed();
                if (!invocation.isFail()) {
                    daoManager.commit();
                }
            }
        };
        // Only methods declared with the annotation on the class being transformed are found. A
        // method without it runs outside any transaction opened here.
        for (TransformMethodSignature method : transformation.findMethodsWithAnnotation(Transactional.class)) {
            transformation.advise(method, advice);
        }
    }
}
