package wfr.sys;

public class Data {

	private Object value;
	private int type;
	
	public String toString(){
		return (value!=null ? value.toString() : null);
	}

	public Object getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Data(Object value, int type){
		this.value = value;
		this.type = type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public final static Object getObject(Object object){
		return object instanceof Data ? ((Data)object).getValue() : object;
	}
}
