import java.util.StringTokenizer;

class InferenceCombined {

	String combinedString;
	String factString,ruleString;

	public String createCombinedString (Table factTable, int numFacts, Table ruleTable, int numberOfRules) {

		String resultCombinedString = "";
		String tempString;

		// Fact rows 1 and 2 are joined with "^" between cells and "~" between rows; "@" then
		// separates them from rule rows 0 to 2.
		for (int rowCount=1;rowCount<=2;rowCount++) {
			for (int factCount=1;factCount<=numFacts;factCount++) {
				tempString = factTable.getText(factCount,rowCount);
				// Empty cells, and cells never set (null), become "`" because StringTokenizer
				// merges adjacent delimiters and would shift later columns; for example, facts
				// "A","" over "T","F" give "A^`~T^F@".
				if (tempString == null || tempString.trim().equals(""))
					tempString = "`";
				if ((factCount == 1) && (rowCount == 1)) {
					resultCombinedString = tempString;
				} else if ((factCount == 1) && (rowCount == 2)) {
					resultCombinedString = resultCombinedString +"~"+tempString;
				} else {
					resultCombinedString = resultCombinedString + "^" + tempString;
				}
			}
		}

		resultCombinedString = resultCombinedString + "@";

		for (int rowCount=0;rowCount<=2;rowCount++) {
			for (int ruleCount=1;ruleCount<=numberOfRules;ruleCount++) {
				tempString = ruleTable.getText(ruleCount,rowCount);
				if (tempString == null || tempString.trim().equals(""))
					tempString = "`";
				if ((ruleCount == 1) && (rowCount == 0)) {
					resultCombinedString = resultCombinedString + tempString;
				} else if ((ruleCount == 1) && (rowCount == 1)) {
					resultCombinedString = resultCombinedString +"~"+tempString;
				} else if ((ruleCount == 1) && (rowCount == 2)) {
					resultCombinedString = resultCombinedString +"~"+tempString;
				} else {
					resultCombinedString = resultCombinedString + "^" + tempString;
				}
			}
		}
		combinedString = resultCombinedString;
		return (resultCombinedString);
		}


	public void parseCombinedString (String combinedString) {
		this.combinedString = combinedString;
		// A null string leaves the previous fact and rule parts in place.
		if (combinedString != null) {
			StringTokenizer parserTokenizer = new StringTokenizer(combinedString,"@");//first tokenizer
			factString = parserTokenizer.nextToken();
			// A base saved with no rules has nothing after the "@".
			ruleString = parserTokenizer.hasMoreTokens() ? parserTokenizer.nextToken() : "";
		}
	}

	public void initFactTableFromString (Table factTable) {
		int rowCounter=0,columnCounter=0;

		if (combinedString != null)
			parseCombinedString (combinedString);
		StringTokenizer factRowParserTokenizer = new StringTokenizer(factString,"~");
		while (factRowParserTokenizer.hasMoreTokens()) {
			columnCounter=0;
			rowCounter += 1;
			StringTokenizer factColumnParserTokenizer=new StringTokenizer(factRowParserTokenizer.nextToken(),"^");
			while (factColumnParserTokenizer.hasMoreTokens()) {
				String tempToken = factColumnParserTokenizer.nextToken();
				if (tempToken.equals("`"))
					tempToken = ""; //marker for an empty cell
				String stringColumnCounter = (new Integer(++columnCounter)).toString();
				// The first row also writes the column number into row 0 as a header.
				if (rowCounter == 1)
					factTable.setText(stringColumnCounter,columnCounter,0);
				factTable.setText (tempToken,columnCounter,rowCounter);
			}
		}
	}

	public void initRuleTableFromString (Table ruleTable) {
		int rowCounter=0,columnCounter=0;

		if (combinedString != null)
			parseCombinedString (combinedString);
		StringTokenizer ruleRowParserTokenizer = new StringTokenizer(ruleString,"~");
		while (ruleRowParserTokenizer.hasMoreTokens()) {
			columnCounter=0;
			rowCounter += 1;
			StringTokenizer ruleColumnParserTokenizer=new StringTokenizer(ruleRowParserTokenizer.nextToken(),"^");
			while (ruleColumnParserTokenizer.hasMoreTokens()) {
				String tempToken = ruleColumnParserTokenizer.nextToken();
				if (tempToken.equals("`"))
					tempToken = ""; //marker for an empty cell
				// rowCounter - 1 maps parsed rows back to table rows 0 to 2.
				ruleTable.setText (tempToken,++columnCounter,rowCounter-1);
			}
		}
	}

}
