/*
 * Converts objects to and from a tagged binary form on data streams. write emits a leading byte, a
 * null flag, then a one-byte type tag and its payload, and read decodes each tag from the same
 * layout. Containers such as Object arrays, Hashtable, Vector and Stack recurse through write and
 * read for every element. Persistable objects and arrays of them are rebuilt by class name through
 * a public no-argument constructor and then fill themselves with readFrom, so each class's writeTo
 * and readFrom must handle the same bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Serializer {
	private Serializer() {
	}

	/**
	 * Resolves a stored class name and refuses anything that is not a Persistable, turning both
	 * failures into IOException.
	 */
	private static Class persistableClass(String name) throws IOException {
		Class cls;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
		if (!Persistable.class.isAssignableFrom(cls)) {
			throw new IOException("Not persistable: " + name);
		}
		return cls;
	}

	/**
	 * A negative count becomes an IOException instead of a negative array size.
	 */
	private static int readLength(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		if (len < 0) {
			throw new IOException("Negative length: " + len);
		}
		return len;
	}

	public static void write(Object obj, DataOutputStream dos)
			throws IOException {
		// Leading byte written on every call; read consumes it without checking its value.
		dos.writeByte(1);
		boolean isNull = obj == null;
		dos.writeBoolean(isNull);
		if (!isNull) {
			if (obj instanceof Persistable) {
				dos.writeByte(0);
				String name = obj.getClass().getName();
				dos.writeUTF(name);
				((Persistable) obj).writeTo(dos);
			} else if (obj instanceof Persistable[]) {
				dos.writeByte(1);
				String name = obj.getClass().getName();
				// Array class names look like [LLocation; so skipping past the last [ and the L
				// and dropping the trailing ; leaves the element class name; read skips this
				// string.
				dos.writeUTF(name.substring(name.lastIndexOf('[') + 2, name.length() - 1));
				Persistable[] array = (Persistable[]) obj;
				dos.writeInt(array.length);
				// Each element is preceded by a class id: 0 introduces a new
				// class name, any other value is the 1-based id of an earlier one.
				Hashtable classMap = new Hashtable();
				Class lastClass = null;
				int typeId = 0;
				byte nextType = 0;
				for (int i = 0; i < array.length; i++) {
					Class cls = array[i].getClass();
					// A run of the same class repeats the last id without a lookup; three A
					// elements then one B write 0 and A's name, 1, 1, then 0 and B's name, with B
					// becoming id 2.
					if (cls == lastClass) {
						dos.writeByte(typeId);
					} else {
						Byte tid = (Byte) classMap.get(cls);
						if (tid != null) {
							dos.writeByte(tid.byteValue());
						} else {
							dos.writeByte(0);
							nextType = (byte) (nextType + 1);
							dos.writeUTF(cls.getName());
							lastClass = cls;
							typeId = nextType;
							classMap.put(cls, new Byte((byte) typeId));
						}
					}
					// Each element's fields follow its id directly, with no null flag of their
					// own.
					array[i].writeTo(dos);
				}
			} else if (obj instanceof Object[]) {
				dos.writeByte(2);
				Object[] arr = (Object[]) obj;
				dos.writeInt(arr.length);
				for (int i = 0; i < arr.length; i++) {
					// Elements go through write recursively, so each carries its own null flag and
					// tag and may be null.
					write(arr[i], dos);
				}
			} else if (obj instanceof Byte) {
				dos.writeByte(3);
				dos.writeByte(((Byte) obj).byteValue());
			} else if (obj instanceof Short) {
				dos.writeByte(4);
				dos.writeShort(((Short) obj).shortValue());
			} else if (obj instanceof Integer) {
				dos.writeByte(5);
				dos.writeInt(((Integer) obj).intValue());
			} else if (obj instanceof Long) {
				dos.writeByte(6);
				dos.writeLong(((Long) obj).longValue());
			} else if (obj instanceof Float) {
				dos.writeByte(7);
				dos.writeFloat(((Float) obj).floatValue());
			} else if (obj instanceof Double) {
				dos.writeByte(8);
				dos.writeDouble(((Double) obj).doubleValue());
			} else if (obj instanceof String) {
				dos.writeByte(9);
				dos.writeUTF((String) obj);
			} else if (obj instanceof StringBuffer) {
				dos.writeByte(10);
				dos.writeUTF(((StringBuffer) obj).toString());
			} else if (obj instanceof Character) {
				dos.writeByte(11);
				dos.writeChar(((Character) obj).charValue());
			} else if (obj instanceof Boolean) {
				dos.writeByte(12);
				dos.writeBoolean(((Boolean) obj).booleanValue());
			} else if (obj instanceof Date) {
				dos.writeByte(13);
				dos.writeLong(((Date) obj).getTime());
			} else if (obj instanceof Calendar) {
				dos.writeByte(14);
				dos.writeLong(((Calendar) obj).getTime().getTime());
			} else if (obj instanceof Random) {
				// Only the tag is stored; read returns a fresh Random, so seed and state are not
				// kept.
				dos.writeByte(15);
			} else if (obj instanceof Hashtable) {
				dos.writeByte(16);
				Hashtable table = (Hashtable) obj;
				dos.writeInt(table.size());
				Object key;
				// Each entry is written as key then value, matching the pairwise read under tag
				// 16.
				for (Enumeration e = table.keys(); e.hasMoreElements();) {
					key = e.nextElement();
					write(key, dos);
					Object t = table.get(key);
					write(t, dos);
				}
			} else if (obj instanceof Vector) {
				// Stack is tested here because Stack extends Vector; both share the same element
				// layout.
				dos.writeByte(obj instanceof Stack ? 17 : 18);
				Vector vec = (Vector) obj;
				int len = vec.size();
				dos.writeInt(len);
				for (int i = 0; i < len; i++) {
					write(vec.elementAt(i), dos);
				}
			} else {
				if (obj instanceof Image) {
					dos.writeByte(19);
					Image img = (Image) obj;
					// format 0: raw RGB pixel data
					byte imageType = 0;
					dos.writeByte(imageType);
					int w = img.getWidth();
					int h = img.getHeight();
					dos.writeInt(w);
					dos.writeInt(h);
					// Pixels are written as ARGB ints, width times height of them, after the two
					// dimensions.
					int[] pixels = new int[w * h];
					img.getRGB(pixels, 0, w, 0, 0, w, h);
					for (int i = 0; i < pixels.length; i++) {
						dos.writeInt(pixels[i]);
					}
				} else if (obj instanceof Font) {
					dos.writeByte(20);
					Font font = (Font) obj;
					// Face, style and size are stored in the order Font.getFont takes them on
					// read.
					dos.writeInt(font.getFace());
					dos.writeInt(font.getStyle());
					dos.writeInt(font.getSize());
				} else if (obj instanceof Command) {
					dos.writeByte(21);
					Command command = (Command) obj;
					// Type and priority precede the label; read rebuilds the Command from the same
					// three values.
					dos.writeInt(command.getCommandType());
					dos.writeInt(command.getPriority());
					dos.writeUTF(command.getLabel());
				} else if (obj instanceof byte[]) {
					dos.writeByte(22);
					byte[] array = (byte[]) obj;
					dos.writeInt(array.length);
					// Bytes are written raw after the count, while the other primitive arrays go
					// one element at a time.
					dos.write(array, 0, array.length);
				} else if (obj instanceof short[]) {
					dos.writeByte(23);
					short[] array = (short[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeShort(array[i]);
					}
				} else if (obj instanceof int[]) {
					dos.writeByte(24);
					int[] array = (int[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeInt(array[i]);
					}
				} else if (obj instanceof long[]) {
					dos.writeByte(25);
					long[] array = (long[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeLong(array[i]);
					}
				} else if (obj instanceof float[]) {
					dos.writeByte(26);
					float[] array = (float[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeFloat(array[i]);
					}
				} else if (obj instanceof double[]) {
					dos.writeByte(27);
					double[] array = (double[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeDouble(array[i]);
					}
				} else if (obj instanceof char[]) {
					dos.writeByte(28);
					char[] array = (char[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeChar(array[i]);
					}
				} else if (obj instanceof boolean[]) {
					dos.writeByte(29);
					boolean[] array = (boolean[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeBoolean(array[i]);
					}
				} else {
					// Any type matched by no earlier branch ends here with an IOException naming
					// its class.
					if (!(obj instanceof String[]))
						throw new IOException("Cannot serialize "
								+ obj.getClass().getName());
					dos.writeByte(30);
					String[] array = (String[]) obj;
					dos.writeInt(array.length);
					for (int i = 0; i < array.length; i++) {
						dos.writeUTF(array[i]);
					}
				}
			}
		}
	}

	public static Object read(DataInputStream dis) throws IOException {
		dis.readByte();
		boolean isNull = dis.readBoolean();
		// A set null flag ends the value with no tag following.
		if (isNull) {
			return null;
		}
		byte method = dis.readByte();
		switch (method) {
		case 0:
			String classname = dis.readUTF();
			Class pcls = persistableClass(classname);
			Persistable p;
			try {
				// Needs a public no-argument constructor; any failure to create the object is
				// reported as IOException.
				p = (Persistable) pcls.newInstance();
			} catch (Exception x) {
				throw new IOException(x.toString());
			}
			p.readFrom(dis);
			return p;
		case 1:
			// The array's element class name is not needed, since each element names or references
			// its own class.
			dis.readUTF();
			int n = readLength(dis);
			Persistable[] array = new Persistable[n];
			// Class table starts with room for at most seven ids and grows by seven when a new
			// class arrives after it fills.
			Class[] classes = new Class[Math.min(n, 7)];
			int size = 0;
			for (int i = 0; i < array.length; i++) {
				// Id 0 introduces a class name and appends it to the table; id k reuses table
				// entry k-1, so with two known classes ids 1 and 2 are valid and 3 is rejected.
				int idx = dis.readByte();
				Class cls;
				if (idx == 0) {
					String name = dis.readUTF();
					cls = persistableClass(name);
					if (size >= classes.length) {
						Class[] newArr = new Class[classes.length + 7];
						System.arraycopy(classes, 0, newArr, 0, classes.length);
						classes = newArr;
					}
					classes[size++] = cls;
				} else {
					if (idx < 0 || idx > size) {
						throw new IOException("Unknown class id: " + idx);
					}
					cls = classes[idx - 1];
				}
				try {
					array[i] = ((Persistable) cls.newInstance());
					array[i].readFrom(dis);
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
			return array;
		case 2:
			int arrSize = readLength(dis);
			Object[] obj = new Object[arrSize];
			for (int i = 0; i < obj.length; i++) {
				obj[i] = read(dis);
			}
			return obj;
		case 3:
			return new Byte(dis.readByte());
		case 4:
			return new Short(dis.readShort());
		case 5:
			return new Integer(dis.readInt());
		case 6:
			return new Long(dis.readLong());
		case 7:
			return new Float(dis.readFloat());
		case 8:
			return new Double(dis.readDouble());
		case 9:
			return dis.readUTF();
		case 10:
			return new StringBuffer(dis.readUTF());
		case 11:
			return new Character(dis.readChar());
		case 12:
			return new Boolean(dis.readBoolean());
		case 13:
			return new Date(dis.readLong());
		case 14:
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(dis.readLong()));
			return cal;
		case 15:
			return new Random();
		case 16:
			int len = readLength(dis);
			// Initial capacity is the stored count, and entries are put back in the order they
			// were read.
			Hashtable table = new Hashtable(len);
			Object key;
			for (int i = 0; i < len; i++) {
				key = read(dis);
				Object value = read(dis);
				table.put(key, value);
			}
			return table;
		case 18:
		case 17:
			len = readLength(dis);
			// Tag 17 rebuilds a Stack and 18 a Vector presized to the count; elements are appended
			// in stored order.
			Vector vec = method == 17 ? new Stack() : new Vector(len);
			Object o;
			for (int i = 0; i < len; i++) {
				o = read(dis);
				vec.addElement(o);
			}
			return vec;
		case 19:
			byte imgType = dis.readByte();
			if (imgType == 0) {
				int w = dis.readInt();
				int h = dis.readInt();
				// Rejects negative sizes and any w*h that would overflow int; for w=70000 the
				// largest h allowed is 2147483647/70000 = 30678, so a 70000x70000 image is
				// refused.
				if (w < 0 || h < 0 || (w != 0 && h > Integer.MAX_VALUE / w)) {
					throw new IOException("Invalid image size: " + w + "x" + h);
				}
				int[] pixels = new int[w * h];
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = dis.readInt();
				}
				// Passing true makes the alpha channel of each stored pixel count.
				return Image.createRGBImage(pixels, w, h, true);
			}
			// Any other image type byte is read as a length-prefixed encoded image handed to
			// Image.createImage.
			int len2 = readLength(dis);
			byte[] imgData = new byte[len2];
			dis.readFully(imgData);
			return Image.createImage(imgData, 0, len2);
		case 20:
			// Java evaluates arguments left to right, so face, style and size are read in the
			// order written.
			return Font.getFont(dis.readInt(), dis.readInt(), dis.readInt());
		case 21:
			int commandType = dis.readInt();
			int priority = dis.readInt();
			String label = dis.readUTF();
			return new Command(label, commandType, priority);
		case 22:
			int len3 = readLength(dis);
			byte[] bytes = new byte[len3];
			dis.readFully(bytes);
			return bytes;
		case 23:
			int len4 = readLength(dis);
			short[] shorts = new short[len4];
			for (int i = 0; i < len4; i++) {
				shorts[i] = dis.readShort();
			}
			return shorts;
		case 24:
			int len5 = readLength(dis);
			int[] ints = new int[len5];
			for (int i = 0; i < len5; i++) {
				ints[i] = dis.readInt();
			}
			return ints;
		case 25:
			int len6 = readLength(dis);
			long[] longs = new long[len6];
			for (int i = 0; i < len6; i++) {
				longs[i] = dis.readLong();
			}
			return longs;
		case 26:
			int len7 = readLength(dis);
			float[] floats = new float[len7];
			for (int i = 0; i < len7; i++) {
				floats[i] = dis.readFloat();
			}
			return floats;
		case 27:
			int len8 = readLength(dis);
			double[] doubles = new double[len8];
			for (int i = 0; i < len8; i++) {
				doubles[i] = dis.readDouble();
			}
			return doubles;
		case 28:
			int len9 = readLength(dis);
			char[] chars = new char[len9];
			for (int i = 0; i < len9; i++) {
				chars[i] = dis.readChar();
			}
			return chars;
		case 29:
			int len10 = readLength(dis);
			boolean[] booleans = new boolean[len10];
			for (int i = 0; i < len10; i++) {
				booleans[i] = dis.readBoolean();
			}
			return booleans;
		case 30:
			int len11 = readLength(dis);
			String[] strings = new String[len11];
			for (int i = 0; i < len11; i++) {
				strings[i] = dis.readUTF();
			}
			return strings;
		}
		// Tags outside 0 to 30 fall out of the switch and fail here.
		throw new IOException("Unknown type: " + method);
	}
}
