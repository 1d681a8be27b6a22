/*
 * Wraps a Field so script code can read and drive it by name. lookup answers the ids value, id and
 * action and runs the option actions, and setEntry selects an option by name. Any other id goes to
 * DataObject.
 */
package unnamed;

final class InputNode extends DataObject {
    final Field element;

    InputNode(Field item) {
        element = item;
    }

    /**
     * Ids are compared by reference, so only the same interned string instance matches, such as a
     * literal. Action ids return this so calls can be chained.
     */
    public final DataObject lookup(String id, DataObject payload, DataObject value) throws CodedException {
        if (id == "value") {
            // Returns the selected option's name, falling back to the raw value when nothing is
            // selected.
            return new StringValue((element.getSelectedName() == null) ? element.getValue() : element.getSelectedName());
        } else if (id == "id") {
            return new StringValue(element.getName());
        } else if (id == "action") {
            return new StringValue(element.getLabel());
        } else if (id == "doAction") {
            element.handleAction(payload);
            return this;
        } else if (id == "addOption") {
            element.addItem(payload.getString("value", ""), payload.getString("label", ""), payload.getString("action", ""));
            return this;
        } else if (id == "removeOption") {
            element.removeItem(payload.toText());
            return this;
        } else if (id == "clearOptions") {
            element.clearItems();
            return this;
        } else if (id == "inputText" && element instanceof TextInputItem) {
            TextInputItem item = (TextInputItem) element;
            item.showEditor(item.getName());
            return this;
        } else return super.lookup(id, payload, value);
    }

    public final void setEntry(String id, DataObject payload) {
        if (id == "value") {
            element.selectItemByName(payload.toText());
        } else {
            super.setEntry(id, payload);
        }
    }

    public final Object getPayload() {
        return element;
    }

    protected final String getTypeName() {
        return new StringBuffer().append("ISInput: ").append(element.getName()).toString();
    }
}
