// The app calls disableSection(json) once the page has loaded, with the rows of one report page as
// JSON text: each row becomes a line of the table "report", one cell per header by its data-key.
function disableSection(json) {
	var rows = JSON.parse(json), table = document.getElementById('report'), head = table.rows[0].cells;
	while (table.rows.length > 1) table.deleteRow(1);
	for (var i = 0; i < rows.length; i++) {
		var line = table.insertRow(-1);
		for (var c = 0; c < head.length; c++) line.insertCell(-1).textContent = rows[i][head[c].getAttribute('data-key')];
	}
}
