/*
 * Wraps a segment widget and the row elements inside it that carry a given identifier, collected
 * once at construction: on iOS by an XPath match on a name attribute containing the identifier,
 * elsewhere by exact id. Rows are then looked up by visible text or by list position, clicked,
 * wrapped as AppElement, or read in bulk by swiping through the segment and back.
 */
package test.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.openqa.selenium.By;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

public class Segment extends AppElement {
	List<SgElement> segRowIdentifierElements = new ArrayList<SgElement>();
	String segIdentifier;
	String segRowIdentifier;

	public Segment(String segId, String rowIdentifierElementId)
			throws Exception {
		super(segId);

		segIdentifier = segId;
		segRowIdentifier = rowIdentifierElementId;

		List<WebElement> elementList;
		// iOS matches rows by substring of name, so an identifier that is a prefix of another
		// identifier also picks up those rows.
		if (SgCapabilities.amIiOS()){
			elementList= element.findElements(By.xpath("//*[contains(@name,'"+ rowIdentifierElementId +"')]"));
		}else{
			elementList= element.findElements(By.id(rowIdentifierElementId));
		}
		for (int i = 0; i < elementList.size(); i++) {
			segRowIdentifierElements.add(new SgElement(elementList.get(i), driver.getAppy()));
		}
	}

	/**
	 * On Android, taps the centre coordinates of the matched row through clickOnPoint; other
	 * platforms call click on the element. The OS name is compared case-insensitively.
	 */
	public void clickSegRowElementbyLabel(String label) throws Exception{
		SgElement element=getElementWithLabel(label);
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")){
			Point pt=element.getCenter();
			clickOnPoint(pt.getX(),pt.getY());
		}
		else{
			element.click();
		}
	}

	/**
	 * Returns the first row whose text equals label exactly (case-sensitive), or null when none
	 * does.
	 */
	private SgElement getElementWithLabel(String label) {
		Iterator<SgElement> itr = segRowIdentifierElements.iterator();
		while(itr.hasNext()) {
			SgElement element=itr.next();
			if(element.getText().equals(label)) return element;
		}
		return null;   
	}

	public AppElement getElementWithIndex(int index) throws Exception {
		return new AppElement(segRowIdentifierElements.get(index));
	}

	public List<AppElement> getIdentifierElement() throws Exception{
		List<AppElement>identifierElements=new ArrayList<AppElement>();
		Iterator<SgElement> itr = segRowIdentifierElements.iterator();
		while(itr.hasNext()) {
			SgElement element=itr.next();
			identifierElements.add(new AppElement(element));			
		}
		return identifierElements;
	}

	public int getSegRowIndexWithLabel(String label) throws Exception {
		for (int i=0;i<segRowIdentifierElements.size();i++){
			if (segRowIdentifierElements.get(i).getText().equals(label)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Makes at most four passes; each pass adds texts not yet in data, and a pass that adds
	 * nothing breaks before swiping. Example: pass 0 adds 6 texts and swipes up, pass 1 adds none
	 * and breaks with scrollCount 1, so one swipeDown follows. Rows that share a text are kept
	 * once, in first-seen order.
	 */
	public List<String> getCompleteSegmentData() throws Exception{
		List<String> data =new ArrayList<String>();
		//Scrolling through the segment, collecting new rows......

		int scrollCount=0;
		int add=0;
		for (scrollCount=0;scrollCount<4;scrollCount++){
			add=0;  //counts the new rows found in this pass
			for (int i = 0; i < segRowIdentifierElements.size(); i++) {
				if (!isAlreadyPresent(segRowIdentifierElements.get(i).getText(), data)){
					data.add(segRowIdentifierElements.get(i).getText());
					add++;
				}
			}
			if (add==0){
				break;
			}
			swipeUp(50);
		}
		//Scrolling back to the start......
		for(;scrollCount>0;scrollCount--){
			swipeDown(90);
		}
		return data;
	}
	private static boolean isAlreadyPresent(String value, List<String> data){
		for (int i=0; i< data.size();i++){
			if (data.get(i).equals(value)){
				return true;
			}
		}
		return false;
	}
}
