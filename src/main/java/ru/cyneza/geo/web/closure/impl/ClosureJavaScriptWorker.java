/*
 * Runs once per component class while Tapestry transforms it. It builds the component's script
 * groups from the class's annotations and stores them in the InclusionsHolder. It also adds a
 * setup-render step that links the page to the bundle URL named after the class. Registration
 * happens at transformation, so the key already exists before any page using the component
 * renders. A class with neither annotation is left unchanged.
 */
package ru.cyneza.geo.web.closure.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.RenderSupport;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.internal.services.ComponentResourcesOperation;
import org.apache.tapestry5.internal.services.RequestConstants;
import org.apache.tapestry5.ioc.services.SymbolSource;
import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.AssetSource;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.TransformConstants;

import ru.cyneza.geo.web.closure.IncludeClosureJavaScript;
import ru.cyneza.geo.web.closure.IncludeRegularJavaScript;
import ru.cyneza.geo.web.closure.InclusionType;
import ru.cyneza.geo.web.closure.InclusionsHolder;

/**
 * For a component with {@link IncludeRegularJavaScript} and/or {@link IncludeClosureJavaScript}:
 * registers its scripts in the {@link InclusionsHolder} under the component's class name, and
 * links the page to the bundle that ClosureVirtualAssetStreamer compiles for that key
 * (/assets/virtual/&lt;class name&gt;.js). The plain scripts come first in the bundle.
 */
public class ClosureJavaScriptWorker implements ComponentClassTransformWorker {

    /**
     * Prefix shared by all virtual asset URLs; the class name and ".js" are appended to it at
     * render time.
     */
    private static final String VIRTUAL_PATH = RequestConstants.ASSET_PATH_PREFIX + RequestConstants.VIRTUAL_FOLDER;

    private final InclusionsHolder inclusionsHolder;

    private final RenderSupport renderSupport;

    private final Request request;

    private final AssetSource assetSource;

    private final RequestGlobals requestGlobals;

    private final SymbolSource symbolSource;

    public ClosureJavaScriptWorker(InclusionsHolder inclusionsHolder, RenderSupport renderSupport, Request request,
                                   AssetSource assetSource, RequestGlobals requestGlobals, SymbolSource symbolSource) {
        this.inclusionsHolder = inclusionsHolder;
        this.renderSupport = renderSupport;
        this.request = request;
        this.assetSource = assetSource;
        this.requestGlobals = requestGlobals;
        this.symbolSource = symbolSource;
    }

    @Override
    public void transform(ClassTransformation transformation, MutableComponentModel model) {
        IncludeRegularJavaScript regular = transformation.getAnnotation(IncludeRegularJavaScript.class);
        IncludeClosureJavaScript closure = transformation.getAnnotation(IncludeClosureJavaScript.class);
        if (regular == null && closure == null) {
            return;
        }
        List<Inclusions> inclusions = new ArrayList<Inclusions>();
        if (regular != null) {
            // Symbols in plain script paths are expanded once, here, so a symbol value is fixed
            // for this class from transformation on.
            String[] paths = new String[regular.value().length];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = symbolSource.expandSymbols(regular.value()[i]);
            }
            inclusions.add(new Inclusions(InclusionType.REGULAR_JS, paths, assetSource, requestGlobals));
        }
        if (closure != null) {
            inclusions.add(new Inclusions(InclusionType.CLOSURE_JS, closure.value(), assetSource, requestGlobals));
        }
        // The fully qualified class name serves as both the holder key and the script file name,
        // e.g. class a.b.Map links to a file named a.b.Map.js.
        final String clientData = model.getComponentClassName();
        inclusionsHolder.put(clientData, inclusions);

        // Built once per class and shared by all of its instances; it reads the request only when
        // perform runs during a render.
        ComponentResourcesOperation operation = new ComponentResourcesOperation() {
            @Override
            public void perform(ComponentResources resources) {
                // The context path is read at render time, so the link is correct wherever the
                // application is deployed.
                renderSupport.addScriptLink(request.getContextPath() + VIRTUAL_PATH + clientData + ".js");
            }
        };
        // The operation is stored in a new injected field so that the generated setup-render code
        // can reach it by name.
        String field = transformation.addInjectedField(ComponentResourcesOperation.class, "closureBundle", operation);
        // Adds a call to perform, passing the component's resources, at the end of the
        // setup-render method.
        transformation.extendMethod(TransformConstants.SETUP_RENDER_SIGNATURE,
                String.format("%s.perform(%s);", field, transformation.getResourcesFieldName()));
        // Without this, Tapestry would skip the setup-render phase for a component that declares
        // no such method, and the link would never be added.
        model.addRenderPhase(SetupRender.class);
    }
}
