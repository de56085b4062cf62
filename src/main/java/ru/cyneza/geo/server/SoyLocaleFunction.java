/*
 * Soy function named "__" for JavaScript output. It accepts 1 to 14 arguments and emits a call to
 * a JavaScript function of the same name with the argument texts unchanged.
 */
package ru.cyneza.geo.server;

import com.google.template.soy.jssrc.restricted.JsExpr;
import com.google.template.soy.jssrc.restricted.SoyJsSrcFunction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoyLocaleFunction implements SoyJsSrcFunction {

    private static final Set<Integer> validArgSizes = new HashSet<Integer>();
    private static final int MAX_ARGS = 15;

    static {
        // The loop stops before MAX_ARGS, so the valid counts are 1 through 14, and 15 arguments
        // are rejected.
        for (int i = 1; i < MAX_ARGS; i++) {
            validArgSizes.add(i);
        }

    }

    @Override
    public String getName() {
        return "__";
    }

    @Override
    public Set<Integer> getValidArgsSizes() {
        return validArgSizes;
    }

    @Override
    public JsExpr computeForJsSrc(List<JsExpr> args) {
        // Every argument is passed on: the message, then the values of its placeholders. The
        // highest precedence keeps the call unwrapped.
        StringBuilder call = new StringBuilder("__(");
        // For argument texts a and b this builds "__(a, b)".
        for (int i = 0; i < args.size(); i++) {
            call.append(i == 0 ? "" : ", ").append(args.get(i).getText());
        }
        return new JsExpr(call.append(")").toString(), Integer.MAX_VALUE);
    }


}
