package com.welsatix.effect;

/**
 * Makes an action from the "id" that opens its JSON object, which names its kind: sequence,
 * parallel, repeat, scale, trigger or triggerAnchor (case ignored, anything after a '_' too, so
 * "scale_2" is a scale). null for another kind.
 */
public class MTActionFactory {
    private MTActionFactory() {
    }

    public static MTAction createAction(String id, MTActionManager manager) {
        if (id == null) {
            return null;
        }
        int cut = id.indexOf('_');
        String kind = (cut >= 0 ? id.substring(0, cut) : id).toLowerCase();
        MTAction action;
        switch (kind) {
            case "sequence":
                action = new MTSequenceAction(manager);
                break;
            case "parallel":
                action = new MTParallelAction(manager);
                break;
            case "repeat":
                action = new MTRepeatAction(manager);
                break;
            case "scale":
                action = new MTScaleAction(manager);
                break;
            case "trigger":
                action = new MTTriggerAction(manager);
                break;
            case "triggeranchor":
                action = new MTTriggerAnchorAction(manager);
                break;
            default:
                return null;
        }
        action.id = id;
        return action;
    }
}
