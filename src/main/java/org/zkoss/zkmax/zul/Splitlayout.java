/*
 * Two-child split container whose orientation, collapse side, open state, resizability and
 * division sizes are kept on the server and mirrored to the client. Most setters change the field
 * and call smartUpdate only when the value differs, while orient triggers a full redraw. Size
 * properties take comma-separated strings, are stored as string arrays and are joined again by the
 * getters. The client reports onOpen and onDivisionSize through service, which updates state
 * without echoing it back and then posts the event. Both beforeChildAdded and renderProperties
 * enforce the two-child limit.
 */
package org.zkoss.zkmax.zul;

import java.io.IOException;

import org.zkoss.lang.Objects;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zkmax.zul.event.DivisionSizeEvent;
import org.zkoss.zul.impl.Utils;
import org.zkoss.zul.impl.XulElement;

public class Splitlayout extends XulElement {

    private static final long             serialVersionUID     = -5548413964313808225L;
    /**
     * Client event that reports the sizes after a division is resized.
     */
    private static final String           ON_DIVISION_SIZE     = "onDivisionSize";

    /**
     * These four defaults are left out of rendering unless changed.
     */
    private String                        _orient = "vertical";
    private String                        _collapse = "none";
    private boolean                       _open = true;
    private boolean                       _resizable = true;
    /**
     * A null array means unset, and unset arrays are not rendered.
     */
    private String[]                      _widths;
    private String[]                      _heights;
    private String[]                      _minWidths;
    private String[]                      _minHeights;

    static {
        // Both events are sent even without a server listener, and duplicate queued requests are
        // dropped.
        addClientEvent(Splitlayout.class, Events.ON_OPEN, CE_IMPORTANT | CE_DUPLICATE_IGNORE);
        addClientEvent(Splitlayout.class, ON_DIVISION_SIZE, CE_IMPORTANT | CE_DUPLICATE_IGNORE);
    }

    public Splitlayout() {
    }

    /** Sets the orient.
     *
     * @param orient the orient: either horizontal or vertical (default).
     * @exception WrongValueException if orient is invalid.
     */
    public void setOrient(String orient) throws WrongValueException {
        // Null is rejected as well, since it matches neither value.
        if (!"horizontal".equals(orient) && !"vertical".equals(orient))
            throw new WrongValueException("Unknow orient : "+orient);
        if (!Objects.equals(_orient, orient)) {
            _orient = orient;
            // An orient change redraws the whole component instead of using smartUpdate.
            invalidate();
        }
    }

    /** Returns the orient.
     * <p>Default: "vertical".
     */
    public String getOrient() {
        return _orient;
    }

    /** Return the collapse
     * <p>Default: "none"
     */
    public String getCollapse() {
        return _collapse;
    }
    /** Set the collapse of this splitlayout, either <b>before</b>, <b>after</b> or <b>none</b>.
     * A null or empty value means <b>none</b>.
     *
     * @param collapse collapse
     * @exception WrongValueException if not either before, after or none.
     */
    public void setCollapse(String collapse) throws WrongValueException {
        // Null or empty is normalized to "none" before validation and comparison.
        if (collapse == null || collapse.length() == 0) {
            collapse = "none";
        } else if (!"none".equals(collapse) && !"before".equals(collapse)
                && !"after".equals(collapse)) {
            throw new WrongValueException("Unknown collpase: " + collapse);
        }

        if (!Objects.equals(_collapse, collapse)) {
            _collapse = collapse;
            smartUpdate("collapse", collapse);
        }
    }

    /**
     * Returns if the panel is open.
     * <p>Default: true.
     */
    public boolean isOpen() {
        return _open;
    }

    /**
     * Sets whether the panel is open.
     */
    public void setOpen(boolean open) {
        if (_open != open) {
            _open = open;
            smartUpdate("open", open);
        }
    }

    public boolean isResizable() {
        return _resizable;
    }

    /** Sets whether the panel is resizable.
     */
    public void setResizable(boolean resizable) {
        if (_resizable != resizable) {
            _resizable = resizable;
            smartUpdate("resizable", resizable);
        }
    }

    public String getWidths() {
        String widths = "";
        if(_widths != null) {
            widths = String.join(",", _widths);
        }
        return widths;
    }

    public void setWidths(String widthsStr) throws WrongValueException {
        // Every "px" is removed before splitting. Example: "200px,300px" becomes "200,300", stored
        // as {"200","300"}. A null input becomes an empty string.
        widthsStr = widthsStr != null ? widthsStr.replaceAll("px", "") : "";
        String[] widths = Utils.stringToArray(widthsStr, null);

        if (!Objects.equals(widths, _widths)) {
            this._widths = widths;
            smartUpdate("widths", widths);
        }
    }

    public String getHeights() {
        String heights = "";
        if(_heights != null) {
            heights = String.join(",", _heights);
        }
        return heights;
    }

    public void setHeights(String heightsStr) throws WrongValueException {
        heightsStr = heightsStr != null ? heightsStr.replaceAll("px", "") : "";
        String[] heights = Utils.stringToArray(heightsStr, null);

        if (!Objects.equals(heights, _heights)) {
            this._heights = heights;
            this.smartUpdate("heights", heights);
        }
    }

    public String getMinWidths() {
        String minWidths = "";
        if(_minWidths != null) {
            minWidths = String.join(",", _minWidths);
        }
        return minWidths;
    }

    public void setMinWidths(String minWidthsStr) throws WrongValueException {
        // Unlike widths and heights, minimum sizes keep any "px" text.
        String[] minWidths = Utils.stringToArray(minWidthsStr, null);
        if (!Objects.equals(minWidths, _minWidths)) {
            this._minWidths = minWidths;
            this.smartUpdate("minWidths", minWidths);
        }
    }

    public String getMinHeights() {
        String minHeights = "";
        if(_minHeights != null) {
            minHeights = String.join(",", _minHeights);
        }
        return minHeights;
    }

    public void setMinHeights(String minHeightsStr) throws WrongValueException {
        String[] minHeights = Utils.stringToArray(minHeightsStr, null);
        if (!Objects.equals(minHeights, _minHeights)) {
            this._minHeights = minHeights;
            // Sends the newly stored array, the same one assigned just above.
            this.smartUpdate("minHeights", _minHeights);
        }
    }

    /** Checks whether the child to insert is allowed.
     * At most two children are allowed.
     */
    public void beforeChildAdded(Component child, Component refChild) {
        // Counts children before the new one is attached, so adding a third child throws.
        if (getChildren().size() == 2)
            throw new UiException("Only support two children in Splitlayout");
        super.beforeChildAdded(child, refChild);
    }

    /** Returns whether the orient attribute is vertical.
     */
    public boolean isVertical() {
        return "vertical".equals(getOrient());
    }

    public String getZclass() {
        return _zclass != null ? _zclass : "z-splitlayout";
    }

    protected void renderProperties(ContentRenderer renderer) throws IOException {
        org.zkoss.zkex.rt.Runtime.init(this);
        // Rechecks the limit at render time, failing before anything is rendered.
        if (getChildren().size() > 2)
            throw new UiException("Only support two children in Splitlayout");
        super.renderProperties(renderer);

        // Properties equal to their defaults are omitted from the output.
        if (!_orient.equals("vertical"))
            renderer.render("orient", _orient);

        if (!_open)
            renderer.render("open", false);

        if (!_resizable)
            renderer.render("resizable", false);

        if (!"none".equals(_collapse))
            render(renderer, "collapse", _collapse);

        if (_widths != null) {
            render(renderer, "widths", this._widths);
        }
        if (_heights != null) {
            render(renderer, "heights", this._heights);
        }
        if (_minWidths != null) {
            render(renderer, "minWidths", this._minWidths);
        }
        if (_minHeights != null) {
            render(renderer, "minHeights", this._minHeights);
        }
    }

    @Override
    public void service(AuRequest request, boolean everError) {
        final String cmd = request.getCommand();

        if (cmd.equals(Events.ON_OPEN)) {
            final OpenEvent evt = OpenEvent.getOpenEvent(request);
            // Stores the client's state directly. No smartUpdate is sent, because the client
            // already shows it.
            _open = evt.isOpen();
            Events.postEvent(evt);
        } else if (cmd.equals(ON_DIVISION_SIZE)) {
            DivisionSizeEvent evt = DivisionSizeEvent.getDivisionSizeEvent(request);
            int[] sizes = evt.getSizesArray();
            // Only the first two sizes are used and stored as plain numbers. Example: [120, 380]
            // becomes {"120","380"}.
            String[] sizeStr = new String [] {String.valueOf(sizes[0]), String.valueOf(sizes[1])};
            // A vertical division replaces the heights, and any other division replaces the
            // widths.
            if (evt.isVertical()) {
                _heights = sizeStr;
            } else {
                _widths = sizeStr;
            }
            Events.postEvent(evt);
        } else {
            // Any other command falls through to the superclass.
            super.service(request, everError);
        }
    }
}
