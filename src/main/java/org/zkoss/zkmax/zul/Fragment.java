/*
 * Holds an HTML template string and a map of dynamic properties, renders both to the client, and
 * connects the template's command markers to ZK data binding. setContent scans the content for
 * @command and @global-command markers and adds an "onCommand$<name>" annotation for each one.
 * When content is replaced, it first removes the old command listeners and bindings, then binds
 * the new commands directly and redraws. service handles three kinds of client request: onRecover
 * writes JSON values back into the view model proxy, a valid event name merges its args into
 * _cmdArgs and dispatches to the matching onCommand$ listener, and updateProp stores converted
 * values in _props and posts onChange$<key>.
 */
package org.zkoss.zkmax.zul;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.impl.BindContextImpl;
import org.zkoss.bind.impl.BindEvaluatorXUtil;
import org.zkoss.bind.impl.BinderUtil;
import org.zkoss.bind.proxy.ProxyHelper;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.io.Files;
import org.zkoss.lang.Classes;
import org.zkoss.lang.Objects;
import org.zkoss.lang.reflect.Fields;
import org.zkoss.xel.ExpressionX;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WebApps;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.event.KeyEvent;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zk.ui.event.SelectionEvent;
import org.zkoss.zk.ui.ext.DynamicPropertied;
import org.zkoss.zk.ui.metainfo.Annotation;
import org.zkoss.zk.ui.sys.ComponentsCtrl;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.sys.EventListenerMap;
import org.zkoss.zkmax.zul.event.OfflineRecoverEvent;

/**
 * Fragment is a {@code Component} that can apply the Vue.js theme.
 */
public class Fragment extends AbstractComponent implements DynamicPropertied {

    /**
     * One shared Gson instance does all JSON work here: rendering vueData, parsing onRecover data
     * and converting updateProp values.
     */
    private static final Gson GSON = new Gson();

    private String _content;
    private String _recoverId;
    /**
     * Created lazily by setPropertyWithoutNotify. The LinkedHashMap keeps keys in the order they
     * were first set, so the rendered vueData object keeps that order.
     */
    private Map<String, Object> _props;
    /**
     * setContent fills keys for non-event command arguments, and service overwrites values with
     * the args of each client command request. Entries are never removed.
     */
    private Map<String, Object> _cmdArgs = new HashMap<>();


    static {
        // CE_IMPORTANT makes the client send onRecover even without a server listener, and
        // CE_DUPLICATE_IGNORE drops duplicate queued requests.
        addClientEvent(Fragment.class, "onRecover", CE_IMPORTANT | CE_DUPLICATE_IGNORE);
    }

    public Fragment () {
    }

    public void setSrc(String src) {
        // Resolves the path against the current execution, so this needs an active execution.
        src = Executions.getCurrent().locate(src);
        InputStream is = WebApps.getCurrent().getResourceAsStream(src);
        // A null stream means the resource was not found at the resolved path.
        if (is == null) {
            throw new UiException("Unable to load " + src);
        }
        try {
            byte[] bs = Files.readAll(is);
            // Decodes the bytes as UTF-8 and goes through setContent, so content loaded from a
            // file also gets its commands registered.
            setContent(new String(bs, "UTF-8"));
        } catch (Throwable ex) {
            // Any failure, including a checked IOException, is rethrown as a UiException.
            throw UiException.Aide.wrap(ex);
        } finally {
            // Closes the stream on success and on failure.
            Files.close(is);
        }
    }

    public Map<String, Object> getCmdArgs() {
        return _cmdArgs;
    }

    /**
     * Set the html content
     * @param content
     */
    public void setContent(String content) {
        // True only when content already existed. It controls both the direct command binding
        // below and the final invalidate.
        boolean shouldInvalidate = false;

        List<String> annotProps = this.getAnnotatedProperties();

        // remove old event listeners and bindings
        if (_content != null) {
            Binder binder = BinderUtil.getBinder(this);
            for (String s : annotProps) {
                // Only command event properties are cleaned up. Bind annotations and their ZKBIND
                // entries stay in place.
                if (s.startsWith("onCommand$")) {
                    for (EventListener e : getEventListeners(s)) {
                        this.removeEventListener(s, e);
                    }
                    // Removes the binder's bindings for the old command, so stale commands stop
                    // firing once new ones are added.
                    binder.removeBindings(this, s);
                }
            }
            shouldInvalidate = true;
        } else {
            // add annotation to bind property
            for (String propName : annotProps) {
                // Runs only on the first assignment. Each property carrying a "bind" annotation
                // gets a two-way ZKBIND annotation whose save event is onChange$<prop>, which is
                // the event service posts after updateProp.
                for (Annotation annot : this.getAnnotations(propName)) {
                    if ("bind".equals(annot.getName())) {
                        Map<String, String[]> map = new HashMap<>();
                        map.put("ACCESS", new String[]{"both"});
                        map.put("SAVE_EVENT", new String[]{"onChange$" + propName});
                        this.addAnnotation(propName, "ZKBIND", map);
                    }
                }
            }

        }

        this._content = content;

        // find out the commands of this component and add the command binding/listener
        Matcher matcher = Pattern.compile("@(command|global-command)\\(['\"]([a-zA-Z0-9]+)['\"][,]?([^)]*)\\)['\"]").matcher(_content);
        while (matcher.find()) {
            String cmdType = matcher.group(1);
            String command = matcher.group(2);
            String args = matcher.group(3);
            String commandName = "'" + command + "'";
            String evtName = "onCommand$" + command;
            Map<String, String[]> annotAttrs = new HashMap<>();

            // add annotation listener
            if (!"".equals(args)) {
                // parsing argument and find event or cmdArgs then need to initialize cmdArgs value to make it dirty
                String[] arguments = args.trim().split(",");
                for (String arg : arguments) {
                    // Arguments without '=' are skipped. Only the first two pieces are used, so
                    // "a=b=c" yields value "b".
                    String[] sa = arg.trim().split("=");
                    if (sa.length < 2)
                        continue;
                    String key = sa[0].trim();
                    String value = sa[1].trim();
                    // References to the event are kept as written. Any other value is replaced by
                    // a lookup into _cmdArgs, for example item=each becomes item ->
                    // self.cmdArgs['item'], so the client supplies the value.
                    if (value.equals("event") || value.startsWith("event.")) {
                        annotAttrs.put(key, new String[]{value});
                    } else {
                        this._cmdArgs.put(key, null); // put the cmdArgs value to make it dirty
                        annotAttrs.put(key, new String[]{"self.cmdArgs['" + key + "']"});
                    }
                }
            }
            // An existing annotation for this event is kept. Arguments from a later occurrence of
            // the same command, or from replacement content, are therefore not added to the
            // annotation.
            if (this.getAnnotations(evtName).isEmpty()) {
                // The null key carries the quoted command name as the annotation's default value.
                annotAttrs.put(null, new String[]{commandName});
                this.addAnnotation(evtName, cmdType, annotAttrs);
            }

            // add command and listener if already exist
            if (shouldInvalidate && !getEventListeners(evtName).iterator().hasNext()) {
                Binder binder = BinderUtil.getBinder(this);
                binder.addCommandBinding(this, evtName, commandName, BindEvaluatorXUtil.parseArgs(binder.getEvaluatorX(), annotAttrs));
            }

        }

        if (shouldInvalidate) {
            // Redraws so the client receives the new content.
            invalidate();
        }
    }

    /**
     * Set the recover id
     * @param recoverId
     */
    public void setRecoverId(String recoverId) {
        if (!Objects.equals(_recoverId, recoverId)) {
            _recoverId = recoverId;
            smartUpdate("recoverId", recoverId);
        }
    }

    protected void renderProperties(ContentRenderer renderer) throws IOException {
        super.renderProperties(renderer);
        org.zkoss.zkex.rt.Runtime.init(this);
        render(renderer, "content", _content);
        if (_props != null) {
            // Sends all dynamic properties as a single JSON object.
            render(renderer, "vueData", GSON.toJson(_props));
        }
        if (_recoverId != null) {
            render(renderer, "recoverId", _recoverId);
        }
    }

    public void service(AuRequest request, boolean everError) {
        String cmdName = request.getCommand();
        Map<String, Object> data = request.getData();
        if ("onRecover".equals(cmdName)) {
            Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
            // The "data" entry is a JSON string that maps property names to values.
            Map<String, JsonElement> props = GSON.fromJson((String) data.get("data"), type);
            // Looks up the "$VM$" attribute, including ancestors, and wraps it in a binding proxy
            // when one applies. The OfflineRecoverEvent is posted only after updateVmProxy has
            // written into it.
            Object vmProxy = ProxyHelper.createProxyIfAny(getAttribute("$VM$", true));

            updateVmProxy(vmProxy, props);

            // post the OfflineRecoverEvent with the vmProxy
            Events.postEvent(OfflineRecoverEvent.getOfflineRecoverEvent(request, vmProxy));
        } else if (Events.isValid(cmdName)) {
            // Merging the client args first lets the self.cmdArgs expressions in the command
            // binding see this request's values.
            Map<String, Object> args = (Map) data.get("args");
            if (args != null) {
                _cmdArgs.putAll(args);
            }

            EventListenerMap map = getEventListenerMap();
            if (map != null) {
                // Builds the same "onCommand$<name>" event name that setContent registered, from
                // the client's commandMethod.
                String listenerName = "onCommand$" + data.get("commandMethod");
                try {
                    // Dispatches only to listeners registered under that name, with an event built
                    // by generateEvent.
                    map.service(this.generateEvent(request, data), this, this, listenerName);
                } catch (Exception e) {
                    throw UiException.Aide.wrap(e);
                }
            }
        } else if ("updateProp".equals(cmdName)) {
            BindEvaluatorX evalx = BinderUtil.getBinder(this).getEvaluatorX();
            BindContext ctx = new BindContextImpl(null, null, false, null, this, null);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String key = entry.getKey();
                // Each entry maps a property name to a client value, taken as its string form.
                String val = entry.getValue().toString();
                for (Annotation anno : this.getAnnotations(key, "bind")) {
                    Object newProperty = val;
                    try {
                        // Only values shaped like a JSON object are converted, to the type of the
                        // bind expression. Example: {"name":"a"} bound to a bean property is
                        // parsed into that bean class, while a String target keeps the raw text.
                        // Any failure also keeps the raw string.
                        boolean isJson = val.startsWith("{") && val.endsWith("}");
                        if (isJson) {
                            String value = anno.getAttribute("value");
                            ExpressionX expr = evalx.parseExpressionX(ctx, value, Object.class);
                            Class<?> targetType = evalx.getType(ctx, this, expr);
                            boolean isSimpleType = targetType.isPrimitive()
                                    || Classes.isPrimitiveWrapper(targetType)
                                    || String.class.equals(targetType);
                            if (!isSimpleType) {
                                newProperty = GSON.fromJson(val, targetType);
                            }
                        }
                    } catch (Exception e) {
                        // nothing
                    }
                    // Stores the value without smartUpdate, so it is not sent back to the client
                    // it came from.
                    setPropertyWithoutNotify(key, newProperty);
                }
                // notify the current component only
                Events.postEvent("onChange$"+key, this, null);
            }
        }
    }

    private void updateVmProxy(Object vmProxy, Map<String, JsonElement> props) {

        // handle the form id
        String fxId = (String) this.getAttribute("$FORM_ID$", true);
        String vmId = this.getAttribute("$VM_ID$", true) + ".";
        String fxAlias = "";
        if (fxId != null) {
            fxId += ".";
            Annotation fxAnno = this.getAnnotation("form", "save");
            if (fxAnno != null) {
                // The form alias is the value of the form annotation's "save" attribute.
                fxAlias = fxAnno.getAttribute("value");
            }
        }

        // visit each property and filter if valid name, get its type and then convert it
        BindEvaluatorX evalx = BinderUtil.getBinder(this).getEvaluatorX();
        BindContext ctx = new BindContextImpl(null, null, false, null, this, null);
        for (Map.Entry<String, JsonElement> each : props.entrySet()) {
            for (Annotation anno : this.getAnnotations(each.getKey(), "bind")) {
                String propMapping = anno.getAttribute("value");
                // handle form support
                if (fxId != null && propMapping.startsWith(fxId)) {
                    // Rewrites form paths to the form's source. Example: fxId "fx." and alias
                    // "vm.person" turn "fx.name" into "vm.person.name".
                    propMapping = fxAlias + propMapping.substring(propMapping.indexOf('.'));
                }

                // Only mappings rooted at the view model id are written. Others are ignored.
                if (propMapping.startsWith(vmId)) {
                    ExpressionX expr = evalx.parseExpressionX(ctx, propMapping, Object.class);
                    Class<?> evalType = evalx.getType(ctx, this, expr);
                    // Strips the view model prefix, so "vm.person.name" becomes "person.name", a
                    // nested path for Fields.setByCompound.
                    propMapping = propMapping.substring(propMapping.indexOf('.') + 1);
                    try {
                        // Converts each value to the type of the bind expression. Conversion or
                        // setter failures skip only that property.
                        Object val = GSON.fromJson(each.getValue(), evalType);
                        Fields.setByCompound(vmProxy, propMapping, val, true);
                    } catch (Exception e) {
                        //nothing
                    }
                }

            }
        }
    }

    /**
     * Chooses the event class from the client's "eventType". A missing or unknown type yields a
     * plain Event named after the request command.
     */
    private Event generateEvent(AuRequest request, Map<String, Object> data) {

        String eventType = (String) data.get("eventType");

        Event evt;
        if ("MouseEvent".equals(eventType)) {
            evt = MouseEvent.getMouseEvent(request);
        } else if ("KeyboardEvent".equals(eventType)) {
            evt = KeyEvent.getKeyEvent(request);
        } else if ("DropEvent".equals(eventType)) {
            evt = DropEvent.getDropEvent(request);
        } else if ("InputEvent".equals(eventType)) {
            evt = InputEvent.getInputEvent(request, data.get("oldValue"));
        } else if ("CheckEvent".equals(eventType)) {
            evt = CheckEvent.getCheckEvent(request);
        } else if ("SelectionEvent".equals(eventType)) {
            evt = SelectionEvent.getSelectionEvent(request);
        } else {
            evt = new Event(request.getCommand(), this);
        }

        return evt;
    }

    @Override
    public boolean hasDynamicProperty(String name) {
        // Returns true only for names ZK reserves as attributes.
        if (ComponentsCtrl.isReservedAttribute(name)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Object getDynamicProperty(String name) {
        // Returns null if no property has been set yet or the name is absent.
        return _props != null ? _props.get(name) : null;
    }

    @Override
    public void setDynamicProperty(String name, Object value) throws WrongValueException {
        Object storeValue = setPropertyWithoutNotify(name, value);

        // Sends only the changed entry as a one-key JSON object. The append flag keeps several
        // updates in one request from overwriting each other.
        smartUpdate("vueData", GSON.toJson(Collections.singletonMap(name, storeValue)), true);
    }
    private Object setPropertyWithoutNotify(String name, Object value)
            throws WrongValueException {
        if (name == null)
            throw new WrongValueException("name required");
        if (_props == null) {
            _props = new LinkedHashMap<String, Object>();
        }

        // A null value is stored as an empty string, so a set key never reads back as null.
        Object storeValue = value != null ? value : "";
        _props.put(name, storeValue);

        return storeValue;
    }
}
