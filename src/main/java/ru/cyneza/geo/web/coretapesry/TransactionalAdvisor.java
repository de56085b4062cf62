/*
 * Wraps selected methods of a Tapestry IoC service in a DaoManager transaction. advise() walks the
 * methods of the service interface and looks up the method of the same signature on the
 * implementation class. Only methods whose implementation carries @Transactional get the advice.
 */
package ru.cyneza.geo.web.coretapesry;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import java.lang.reflect.Method;

import org.apache.tapestry5.ioc.Invocation;
import org.apache.tapestry5.ioc.MethodAdvice;
import org.apache.tapestry5.ioc.MethodAdviceReceiver;

/**
 * Runs the service methods whose implementation is marked with lightstack's {@link Transactional}
 * inside a transaction of the thread's DaoManager, as {@link TransactionalWorker} does for
 * components: begun before the method, committed when it returns normally.
 */
public final class TransactionalAdvisor {

    private TransactionalAdvisor() {
    }

    public static void advise(MethodAdviceReceiver receiver, Class<?> implementation, final DaoManager daoManager) {
        // This one advice instance is shared by every advised method. It keeps no per-call state
        // besides the DaoManager it captured.
        MethodAdvice advice = new MethodAdvice() {
            @Override
            public void advise(Invocation invocation) {
                daoManager.begin();
                // When isFail() is true, the commit is skipped and the transaction is left open.
                invocation.proceed();
                if (!invocation.isFail()) {
                    daoManager.commit();
                }
            }
        };
        for (Method method : receiver.getInterface().getMethods()) {
            try {
                // The annotation is read from the implementation's public method, not the
                // interface's, so marking only the interface method has no effect.
                if (implementation.getMethod(method.getName(), method.getParameterTypes())
                        .isAnnotationPresent(Transactional.class)) {
                    receiver.adviseMethod(method, advice);
                }
            } catch (NoSuchMethodException e) {
                // Thrown when the implementation has no public method with the interface method's
                // name and parameter types. The service then cannot be advised at all.
                throw new IllegalArgumentException(implementation + " does not implement " + method, e);
            }
        }
    }
}
