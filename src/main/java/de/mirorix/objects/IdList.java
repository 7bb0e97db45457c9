package de.mirorix.objects;

import java.util.List;

/**
 * An answer of the content or community API that lists object ids ({"ids": [...]}).
 */
public class IdList {

	private List<String> ids;

	/**
	 * @return the ids, or null when the answer had none
	 */
	public List<String> getIds() {
		return ids;
	}

	/**
	 * @return the ids comma separated, "" when there are none
	 */
	public String getIdList() {
		// Ids are joined with a comma between them only: ["a", "b"] gives "a,b". A null list gives
		// "".
		StringBuilder list = new StringBuilder();
		if (ids != null) {
			for (String id : ids) {
				if (list.length() > 0) {
					list.append(",");
				}
				list.append(id);
			}
		}
		return list.toString();
	}
}
