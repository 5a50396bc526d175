package com.telraren.eitvplay.userinterface.widgets;

import java.util.ArrayList;
import java.util.List;

import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.UserGroupInfo;

/**
 * Keeps which of the plan list's items (PlanItemWidgets in a RadioGroup) is chosen, and tells the
 * listener each time one is: by a tap, or by setSelectedItem.
 */
public class PlanSelectorWidget {

    public interface Listener {
        /** The item is a UserGroupInfo.PlanItem or a TVODPrice. */
        void onPriceSelected(Object item);
    }

    private final List<PlanItemWidget> items = new ArrayList<>();
    private Listener listener;
    private Object selectedItem;
    private String paymentMethod;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addPlanItem(final PlanItemWidget widget) {
        items.add(widget);
        // This replaces any checked-change listener the widget had. Only the change to checked
        // reports; the uncheck of the previous item is ignored.
        widget.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedItem = widget.getItem();
                if (listener != null) {
                    listener.onPriceSelected(selectedItem);
                }
            }
        });
    }

    /**
     * Chooses the item that stands for the same plan (by name) or price (by TVOD type), or the
     * first item when there is none such or item is null.
     */
    public void setSelectedItem(Object item) {
        if (items.isEmpty()) {
            return;
        }
        // The first item is the fallback when nothing matches or item is null.
        PlanItemWidget chosen = items.get(0);
        for (PlanItemWidget widget : items) {
            if (sameItem(widget.getItem(), item)) {
                chosen = widget;
                break;
            }
        }
        // setChecked reports only a change of state. An item already checked stays so, and the
        // listener is not called again.
        chosen.setChecked(true);
    }

    private static boolean sameItem(Object a, Object b) {
        if (a instanceof UserGroupInfo.PlanItem && b instanceof UserGroupInfo.PlanItem) {
            // Plans match by name alone, and the first of equal names wins. A null name on the
            // item side becomes "null" and matches nothing.
            return String.valueOf(((UserGroupInfo.PlanItem) a).name).equals(((UserGroupInfo.PlanItem) b).name);
        }
        if (a instanceof TVODPrice && b instanceof TVODPrice) {
            return String.valueOf(((TVODPrice) a).tvod_type).equals(((TVODPrice) b).tvod_type);
        }
        return false;
    }

    /** The chosen PlanItem or TVODPrice; null when nothing is chosen. */
    public Object getSelectedItem() {
        return selectedItem;
    }

    /** A card pays in one installment; the other methods charge no card. */
    public int getInstallments() {
        // The result is 0 when no method is set yet.
        return "card".equals(paymentMethod) ? 1 : 0;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /** Forgets the items and the choice; the screen empties its RadioGroup itself. */
    public void clear() {
        items.clear();
        // The removed widgets keep their checked-change listeners pointing here.
        selectedItem = null;
    }

    public int size() {
        return items.size();
    }
}
