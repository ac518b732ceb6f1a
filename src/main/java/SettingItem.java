/**
 * A setting with a committed value, a working value and an optional text field. Every registration
 * appends to store, with no check for duplicates.
 */
public class SettingItem
{
	public static ObjectList store = new ObjectList();
	public String name;
	public String currentValue;
	public String savedValue;
	public boolean dirty;
	public TextField valueSource;

	public SettingItem()
	{
	}

	public SettingItem(String value, String name, String defaultValue, int size, int flags)
	{
		// appends to the global list as well
		register(value, name);
		
		this.valueSource = new TextField(defaultValue, "", size, flags);
	}

	public void register(String value, String name)
	{
		this.name = name;
		this.currentValue = this.savedValue = value;
		store.add(this);
		this.dirty = false;
	}

	public final void setValue(String newValue)
	{
		// Setting a value also commits it.
		currentValue = newValue;
		savedValue = currentValue;
		dirty = false;

		// reset the UI field if present
		if (valueSource != null)
		{
			valueSource.setText(currentValue);
		}
	}

	public void refresh()
	{
		// nothing to refresh?
		if (valueSource == null || valueSource.getText() == null)
		{
			return;
		}

		// compare the current value to the one in the field
		if (currentValue == null || !currentValue.equals(valueSource.getText()))
		{
			currentValue = valueSource.getText();
			dirty = true;
		}
	}

	public boolean isChanged()
	{
		// Compare the current value to that stored in the field.
		return !currentValue.equals(valueSource.getText());
	}

	public Item getItem()
	{
		return valueSource;
	}

	public void revert()
	{
		currentValue = savedValue;
		valueSource.setText(currentValue);
		dirty = false;
	}

	public String getValue()
	{
		return currentValue;
	}

	public void commit()
	{
		// Only the values change; the field is not touched.
		savedValue = currentValue;
		dirty = false;
	}
}
