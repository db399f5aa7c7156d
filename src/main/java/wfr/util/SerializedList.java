/*
 * Keeps list elements on disk rather than in memory, one Java-serialized file per element. The
 * file is named by the element's GUID and sits in a subfolder named by its five-digit index under
 * a root folder. size counts the subfolders, and add and remove rename subfolders to shift the
 * indexes after them. get deserializes the file and caches the last element read. Elements must
 * implement GUIDInterface.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SerializedList<E> implements List<E>, Serializable {

	private static final long serialVersionUID = 24543054048325854L;

	/**
	 * Every direct child is treated as an index folder, so size counts any other entry and add or
	 * remove try to parse its name.
	 */
	private File folder;

	/**
	 * Index whose element is held in lastObject; -1 means nothing is cached. addFile, removeFile
	 * and remove reset it.
	 */
	private int lastIndex = -1;

	public SerializedList(File folder) {
		this.folder = folder;
		if (folder.exists() == false)
			folder.mkdirs();
	}

	/**
	 * The zero padding makes name order match numeric order, for example 00009 before 00010.
	 * Renaming runs from the highest index down so each target name is already free. With 00000 to
	 * 00002, adding at 1 moves 00002 to 00003 and 00001 to 00002, then writes the new element into
	 * 00001.
	 */
	@Override
	public void add(int arg0, E arg1) {
		// shift the following entries one position up
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (int i = files.length - 1; i >= arg0; i--) {
			File newFile = new File(files[i].getParent() + File.separatorChar
					+ formatIndex(Integer.parseInt(files[i].getName()) + 1));
			files[i].renameTo(newFile);
		}
		addFile(arg1, arg0);
	}

	@Override
	public boolean add(E e) {
		return addFile(e, size());
	}

	@Override
	public boolean addAll(Collection<? extends E> arg0) {
		return false;
	}

	@Override
	public boolean addAll(int arg0, Collection<? extends E> arg1) {
		return false;
	}

	/**
	 * Removes from the last index first, so no later folders need renaming.
	 */
	@Override
	public void clear() {
		int i = size() - 1;
		while (i >= 0) {
			remove(i);
			i--;
		}
	}

	@Override
	public boolean contains(Object arg0) {
		return indexOf(arg0) != -1;
	}

	@Override
	public boolean containsAll(Collection<?> arg0) {
		return false;
	}

	@Override
	public E get(int arg0) {
		return getFile(arg0);
	}

	/**
	 * Matches by GUID against the file name in each index folder, not by equals. The argument must
	 * implement GUIDInterface.
	 */
	@Override
	public int indexOf(Object arg0) {
		int size = size();
		for (int i = 0; i < size; i++) {
			if (getIndexFile(i).getName().equals(((GUIDInterface) arg0).getGUID()))
				return i;
		}
		return -1;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Iterator<E> iterator() {
		return null;
	}

	@Override
	public int lastIndexOf(Object arg0) {
		return -1;
	}

	@Override
	public ListIterator<E> listIterator() {
		return null;
	}

	@Override
	public ListIterator<E> listIterator(int arg0) {
		return null;
	}

	@Override
	public boolean remove(Object arg0) {
		// For an unknown object, indexOf gives -1, and remove(int) ignores negative indexes.
		return remove(indexOf(arg0)) != null;
	}

	@Override
	public E remove(int arg0) {

		// Once the folder is gone, the sorted listing no longer has it, so files[arg0] is the
		// former next folder. With 00000 to 00003, removing 1 leaves 00000, 00002, 00003; 00002 is
		// renamed to 00001 and 00003 to 00002.
		if (arg0 >= 0 && removeFile(arg0)) {

			lastIndex = -1;

			File[] files = folder.listFiles();
			Arrays.sort(files);

			// shift the following entries one position down
			if (arg0 < size()) {
				for (int i = arg0; i < files.length; i++) {

					File newFile = new File(files[i].getParent() + File.separatorChar
							+ formatIndex(Integer.parseInt(files[i].getName()) - 1));

					files[i].renameTo(newFile);

				}
			}
		}
		return null;
	}

	@Override
	public boolean removeAll(Collection<?> arg0) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> arg0) {
		return false;
	}

	@Override
	public E set(int arg0, E arg1) {
		return null;
	}

	@Override
	public int size() {
		// list() returns null when the folder is missing or not a directory, which counts as size
		// 0.
		return folder.list() != null ? folder.list().length : 0;
	}

	@Override
	public List<E> subList(int arg0, int arg1) {
		return null;
	}

	@Override
	public Object[] toArray() {
		return null;
	}

	@Override
	public <T> T[] toArray(T[] arg0) {
		return null;
	}

	private File getIndexFolder(int index) {
		return new File(folder.getAbsolutePath() + File.separatorChar + formatIndex(index));
	}

	/**
	 * Each index folder is expected to hold a single element file.
	 */
	private File getIndexFile(int index) {
		File files[] = getIndexFolder(index).listFiles();
		return files.length > 0 ? files[0] : null;
	}

	/**
	 * The element file is deleted first because a directory must be empty before File.delete can
	 * remove it. getIndexFolder always returns an object, so this method returns true for every
	 * index.
	 */
	private boolean removeFile(int index) {
		lastIndex = -1;

		File file = getIndexFile(index);
		if (file != null)
			file.delete();

		file = getIndexFolder(index);
		if (file != null) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * Grouping size 0 keeps separators out, and at least five digits are used, so 7 becomes
	 * "00007".
	 */
	private static String formatIndex(int index) {
		DecimalFormat df = new DecimalFormat();
		df.setGroupingSize(0);
		df.setMinimumIntegerDigits(5);
		return df.format(index);
	}

	private boolean addFile(Object object, int index) {
		lastIndex = -1;
		try {

			File indexFolder = getIndexFolder(index);
			if (!indexFolder.exists())
				indexFolder.mkdirs();

			// The cast sits inside the try, so an element that is not a GUIDInterface ends up in
			// the catch branch. The GUID must be usable as a file name.
			File file = new File(indexFolder.getAbsolutePath() + File.separatorChar + ((GUIDInterface) object).getGUID());
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(fos);
				os.writeObject(object);
			} finally {
				if (os != null)
					os.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// take back what was written and the shift of add(int, E)
			if (getIndexFolder(index).exists())
				remove(index);
			return false;
		}
		return true;
	}

	/**
	 * Reading the same index twice in a row returns the cached object without touching the disk.
	 * lastIndex is set before reading, so a failed read caches null for that index.
	 */
	private E getFile(int index) {
		if (index == lastIndex)
			return lastObject;

		lastIndex = index;

		E object = null;
		try {
			File file = getIndexFile(index);
			if (file != null) {
				FileInputStream fis = new FileInputStream(file);

				ObjectInputStream ois = null;
				Object o = null;
				try {
					ois = new ObjectInputStream(fis);
					o = ois.readObject();
				} finally {
					if (ois != null)
						ois.close();
					if (fis != null)
						fis.close();
				}
				// Unchecked cast, so a stored object of the wrong type fails only where the caller
				// uses it.
				object = (E) o;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		lastObject = object;

		return object;
	}

	private E lastObject;

}
