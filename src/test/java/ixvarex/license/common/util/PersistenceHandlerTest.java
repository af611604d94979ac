package ixvarex.license.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ixvarex.license.common.model.NodeType;
import ixvarex.license.common.model.Persist;

class PersistenceHandlerTest {

	/**
	 * Static, so it can be created without an enclosing test instance.
	 */
	public static class Sample {
		@Persist(name="text")
		private String text;
		@Persist(name="date")
		private Date date;
		@Persist(name="type")
		private NodeType type;
		@Persist(name="data")
		private byte[] data;
		@Persist(name="properties")
		private Map<String, String> properties;
		@Persist(name="names")
		private List<String> names;

		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
		public Date getDate() { return date; }
		public void setDate(Date date) { this.date = date; }
		public NodeType getType() { return type; }
		public void setType(NodeType type) { this.type = type; }
		public byte[] getData() { return data; }
		public void setData(byte[] data) { this.data = data; }
		public Map<String, String> getProperties() { return properties; }
		public void setProperties(Map<String, String> properties) { this.properties = properties; }
		public List<String> getNames() { return names; }
		public void setNames(List<String> names) { this.names = names; }
	}

	@Test
	void everyFieldTypeSurvivesWriteAndRead() throws Exception {
		Sample sample = new Sample();
		// The characters less-than, greater-than and ampersand must be escaped on writing and
		// restored on reading.
		sample.setText("a <b> & c");
		sample.setDate(new Date(1234567890123L));
		sample.setType(NodeType.INTEGRATION);
		// Zero, a negative byte and the largest byte value check that the encoding keeps signed
		// bytes.
		sample.setData(new byte[] { 0, 1, -2, 127 });
		Map<String, String> properties = new HashMap<>();
		properties.put("k1", "v1");
		// HashMap.equals compares sizes and null values, so the key must come back mapped to null,
		// neither missing nor the text null.
		properties.put("k2", null);
		sample.setProperties(properties);
		// List.equals compares elements in order, so any List implementation read back passes if
		// the order is kept.
		sample.setNames(Arrays.asList("x", "y"));

		for (boolean obfuscated : new boolean[] { false, true }) {
			Sample read = PersistenceHandler.readFromString(Sample.class, PersistenceHandler.writeToString(sample, obfuscated));

			assertEquals(sample.getText(), read.getText());
			assertEquals(sample.getDate(), read.getDate());
			assertEquals(NodeType.INTEGRATION, read.getType());
			// Arrays have identity equality, hence the content comparison.
			assertArrayEquals(sample.getData(), read.getData());
			assertEquals(properties, read.getProperties());
			assertEquals(sample.getNames(), read.getNames());
		}
	}
}
